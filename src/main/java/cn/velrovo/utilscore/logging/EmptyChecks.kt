package cn.velrovo.utilscore.logging

/**
 * 集合为 null 或没有元素时返回 true
 */
fun checkIsEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()
