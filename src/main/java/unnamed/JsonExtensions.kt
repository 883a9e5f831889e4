package unnamed

fun Any?.toJson(): String = JsonMapper.toJson(this)

fun <T> String?.fromJson(cls: Class<T>): T? = JsonMapper.fromJson(this, cls)
