// Stands in for Realm (io.realm): marks a module; RealmConfiguration.Builder.modules finds its mediator by name.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {

    Class<?>[] classes() default {};
}
