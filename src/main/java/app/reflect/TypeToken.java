/*
 * Holds a generic Type together with its raw class, in $Gson$Types canonical form. The type is
 * either captured from an anonymous subclass's type argument or built from a given Type. Equality
 * compares types with $Gson$Types.equals, and the hash is computed once at construction.
 */
package app.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

public class TypeToken<T> {
    final int cachedHash;

    final Class<? super T> rawType;
    final Type type;

    protected TypeToken() {
        // getClass() is the anonymous subclass, as in new TypeToken<List<String>>() {}, whose
        // generic superclass carries the type argument.
        Type superclassTypeArgument = getSuperclassTypeArgument(getClass());

        this.type = superclassTypeArgument;
        this.rawType = (Class<? super T>)$Gson$Types.getRawType(superclassTypeArgument);
        this.cachedHash = superclassTypeArgument.hashCode();
    }

    TypeToken(Type type) {
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>)$Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    public static <T> TypeToken<T> of(Class<T> clazz) {
        return new TypeToken<T>((Type)clazz);
    }

    public static TypeToken<?> get(Type type) {
        return new TypeToken<>(type);
    }

    public static TypeToken<?> getParameterized(Type rawType, Type... typeArguments) {
        // Builds a parameterized type with no owner; for example, rawType List with argument
        // String gives List<String>.
        return new TypeToken<>($Gson$Types.newParameterizedTypeWithOwner(null, rawType, typeArguments));
    }

    static Type getSuperclassTypeArgument(Class<?> subclass) {
        Type genericSuperclass = subclass.getGenericSuperclass();
        if (genericSuperclass instanceof Class) {
            // Raised when the direct superclass carries no type argument, for instance for a raw
            // subclass.
            throw new RuntimeException("Missing type parameter.");
        }
        return $Gson$Types.canonicalize(((ParameterizedType)genericSuperclass).getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken) obj).type);
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final int hashCode() {
        return this.cachedHash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
