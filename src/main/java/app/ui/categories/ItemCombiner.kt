/*
 * RxJava four-input combiner that casts its inputs to BadgeCount in video, audio, image and
 * document order and packs them into CategoriesBadges; any other input type throws
 * ClassCastException.
 */
package app.ui.categories

import app.data.model.BadgeCount
import app.data.model.CategoriesBadges

class ItemCombiner<T1, T2, T3, T4, R> : io.reactivex.functions.Function4<T1, T2, T3, T4, R> {
    override fun apply(t1: T1, t2: T2, t3: T3, t4: T4): R {
        val documentCount = t4 as BadgeCount
        val imageCount = t3 as BadgeCount
        val audioCount = t2 as BadgeCount
        val videoCount = t1 as BadgeCount
        return CategoriesBadges(videoCount, audioCount, imageCount, documentCount) as R
    }
}
