// Stands in for Realm (io.realm): names a store; instances of configurations with one name share one in-memory store.
package io.realm;

import io.realm.internal.RealmProxyMediator;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;

public class RealmConfiguration {

    final String name;
    /**
     * The classes the store may hold, from the modules' mediators; null for every model class.
     */
    final Set<Class<? extends RealmModel>> modelClasses;

    private RealmConfiguration(Builder builder) {
        this.name = builder.name;
        this.modelClasses = builder.modelClasses;
    }

    public static class Builder {
        private String name = "default.realm";
        private Set<Class<? extends RealmModel>> modelClasses;

        public Builder name(String filename) {
            this.name = filename;
            return this;
        }

        /**
         * As in Realm, each module's mediator is the class io.realm.&lt;module's simple name&gt;Mediator.
         */
        public Builder modules(Object baseModule, Object... additionalModules) {
            modelClasses = new HashSet<>(mediator(baseModule).getModelClasses());
            for (Object module : additionalModules) {
                modelClasses.addAll(mediator(module).getModelClasses());
            }
            return this;
        }

        /**
         * The store lives in memory only, so there is never a migration to need.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }

        private static RealmProxyMediator mediator(Object module) {
            String mediatorName = "io.realm." + module.getClass().getSimpleName() + "Mediator";
            try {
                Constructor<?> constructor = Class.forName(mediatorName).getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                return (RealmProxyMediator) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not create the mediator " + mediatorName, e);
            }
        }
    }
}
