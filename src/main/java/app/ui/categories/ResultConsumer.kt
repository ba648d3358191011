/*
 * Stores an emitted CategoriesBadges in the owner's tabsCounts, then refreshes the owner's tabs.
 */
package app.ui.categories

import app.data.model.CategoriesBadges

class ResultConsumer<T>(private val owner: CategoriesFragment) : io.reactivex.functions.Consumer<Any?> {
    override fun accept(t: Any?) {
        owner.tabsCounts = t as CategoriesBadges
        owner.refreshTabs()
    }
}
