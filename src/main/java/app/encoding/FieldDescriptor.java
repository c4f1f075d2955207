/*
 * Pairs a field name with a set of annotations keyed by annotation type. A descriptor is built
 * either bare through of, or through a Builder that collects annotations and freezes them into a
 * read-only copy on build. Equality and hashing cover both the name and the annotation map, so two
 * descriptors with the same name but different annotations are not equal.
 */
package app.encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
   private final String name;
   /**
    * Keyed by each annotation's annotationType, so at most one annotation per type is kept.
    */
   private final Map<Class<?>, Object> properties;

   private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
      this.name = name;
      this.properties = properties;
   }

   public static FieldDescriptor.Builder builder(String name) {
      return new FieldDescriptor.Builder(name);
   }

   public static FieldDescriptor of(String name) {
      return new FieldDescriptor(name, Collections.emptyMap());
   }

   /**
    * Returns null when no annotation of that type was added; the unchecked cast holds because
    * addAnnotation stores each annotation under its own annotationType.
    */
   public <T extends Annotation> T getAnnotation(Class<T> type) {
      return (T)this.properties.get(type);
   }

   public String getName() {
      return this.name;
   }

   @Override
   public boolean equals(Object other) {
      boolean result = true;
      if(this == other) {
         return true;
      } else if(!(other instanceof FieldDescriptor)) {
         return false;
      } else {
         FieldDescriptor descriptor = (FieldDescriptor)other;
         if(!this.name.equals(descriptor.name) || !this.properties.equals(descriptor.properties)) {
            result = false;
         }

         return result;
      }
   }

   @Override
   public int hashCode() {
      return this.name.hashCode() * 31 + this.properties.hashCode();
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("FieldDescriptor{name=");
      builder.append(this.name);
      builder.append(", properties=");
      // Prints only the annotation values, not their type keys.
      builder.append(this.properties.values());
      builder.append("}");
      return builder.toString();
   }

   public static final class Builder {
      private Map<Class<?>, Object> properties = null;
      private final String name;

      Builder(String name) {
         this.name = name;
      }

      public FieldDescriptor build() {
         String descriptorName = this.name;
         Map<Class<?>, Object> descriptorProperties;
         if(this.properties == null) {
            descriptorProperties = Collections.emptyMap();
         } else {
            // Copies the map so that later addAnnotation calls on the same builder do not change
            // descriptors already built.
            descriptorProperties = Collections.unmodifiableMap(new HashMap<>(this.properties));
         }

         return new FieldDescriptor(descriptorName, descriptorProperties);
      }

      public <T extends Annotation> FieldDescriptor.Builder addAnnotation(T annotation) {
         if(this.properties == null) {
            this.properties = new HashMap<>();
         }

         // A second annotation of the same type replaces the first.
         this.properties.put(annotation.annotationType(), annotation);
         return this;
      }
   }
}
