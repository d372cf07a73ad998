/*
 * Bundles three HTTP results for the discovery index: idea videos, effect videos and star works
 * videos.
 */
package com.telrilio.parent.module.discover.bean

import com.melmemex.http.HttpResult

class ConbinedDiscoveryIndexResult (val ideaVideoDatas : HttpResult<List<DiscoveryVideoBean>>,
                                    val effectVideoDatas : HttpResult<List<DiscoveryVideoBean>>,
                                    val starVideoDatas : HttpResult<List<StarWorksVideoBean>>)
