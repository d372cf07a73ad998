/*
 * Holds the temporary credentials that LogUtil turns into an STS credential provider.
 */
package com.telrilio.parent.utils.log

data class AliYunLogSTSBean(
        var accessKeyId: String,
        var accessKeySecret: String,
        var expiration: String,
        var securityToken: String
)
