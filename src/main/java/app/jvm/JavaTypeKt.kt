package app.jvm

@JvmName("getJavaObjectType")
fun <T : Any> c.q.b_2<T>.javaObjectType(): Class<T> {
    val clazz = (this as c.o.c.b_2).a()
    // A non-primitive class is already an object type and is returned as is.
    if (!clazz.isPrimitive) {
        return clazz as Class<T>
    }
    val desc = clazz.name
    // Primitive class names map to their wrapper classes, e.g. "int" gives Integer; any other name
    // returns the class unchanged.
    return when (desc) {
            "boolean" -> java.lang.Boolean::class.java
            "char" -> java.lang.Character::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "int" -> java.lang.Integer::class.java
            "float" -> java.lang.Float::class.java
            "long" -> java.lang.Long::class.java
            "double" -> java.lang.Double::class.java
            "void" -> Void::class.java
            else -> clazz
        } as Class<T>
}
