/*
 * Holds one shared service instance per remote API group, each built by the HttpClient singleton
 * from its interface. All six are created together the first time any of them is read, since
 * Kotlin initializes an object's properties on first access, so callers reuse these instead of
 * building their own.
 */
package com.telrilio.parent.module.common

import com.telrilio.parent.http.HttpClient
import com.telrilio.parent.module.checkin.model.CheckInApi
import com.telrilio.parent.module.common.model.CommonApi
import com.telrilio.parent.module.discover.model.DiscoveryApi
import com.telrilio.parent.module.extension.model.ExtensionApi
import com.telrilio.parent.module.study.model.StudyApi
import com.telrilio.parent.module.user.model.UserApi

object Repository {

    val studyApi: StudyApi = HttpClient.getInstance().createService(StudyApi::class.java)

    val userApi: UserApi = HttpClient.getInstance().createService(UserApi::class.java)

    val commonApi: CommonApi = HttpClient.getInstance().createService(CommonApi::class.java)

    val checkInApi: CheckInApi = HttpClient.getInstance().createService(CheckInApi::class.java)

    val extensionApi: ExtensionApi = HttpClient.getInstance().createService(ExtensionApi::class.java)

    val discoveryApi: DiscoveryApi = HttpClient.getInstance().createService(DiscoveryApi::class.java)

}
