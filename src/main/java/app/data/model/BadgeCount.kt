package app.data.model

/**
 * Информация о новых файлах в категории.
 *
 * @property countOfNewFiles Количество новых файлов.
 * @property lastItemDate Дата последнего элемента.
 */
data class BadgeCount(var countOfNewFiles: Int, val lastItemDate: Long)
