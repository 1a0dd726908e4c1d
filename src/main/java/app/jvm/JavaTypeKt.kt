/*
 * Returns the boxed Java class for a KClass: a reference type's class comes back as is, while a
 * primitive class is swapped for its wrapper, such as int for java.lang.Integer.
 */
package app.jvm

import java.lang.Boolean as JavaBoolean
import java.lang.Character as JavaCharacter
import java.lang.Byte as JavaByte
import java.lang.Short as JavaShort
import java.lang.Integer as JavaInteger
import java.lang.Float as JavaFloat
import java.lang.Long as JavaLong
import java.lang.Double as JavaDouble

@JvmName("getJavaObjectType")
fun <T : Any> kotlin.reflect.KClass<T>.javaObjectType(): Class<T> {
    val clazz = (this as kotlin.jvm.internal.ClassBasedDeclarationContainer).jClass
    if (!clazz.isPrimitive) {
        return clazz as Class<T>
    }
    val desc = clazz.name
    // Matches on the primitive's class name; a name not listed returns the primitive class
    // unchanged.
    return when (desc) {
            "boolean" -> JavaBoolean::class.java
            "char" -> JavaCharacter::class.java
            "byte" -> JavaByte::class.java
            "short" -> JavaShort::class.java
            "int" -> JavaInteger::class.java
            "float" -> JavaFloat::class.java
            "long" -> JavaLong::class.java
            "double" -> JavaDouble::class.java
            "void" -> Void::class.java
            else -> clazz
        } as Class<T>
}
