/*
 * Combines two task-photo results into one Pair with the first argument first, so a two-source
 * combine emits both together.
 */
package com.calvonex.photo.activity.Live

import com.calvonex.photo.model.GetTaskPhotosBean
import io.reactivex.functions.BiFunction

object PhotoPairCombiner : BiFunction<GetTaskPhotosBean, GetTaskPhotosBean, Pair<GetTaskPhotosBean, GetTaskPhotosBean>> {
    override fun apply(t1: GetTaskPhotosBean, t2: GetTaskPhotosBean): Pair<GetTaskPhotosBean, GetTaskPhotosBean> {
        return t1 to t2
    }
}
