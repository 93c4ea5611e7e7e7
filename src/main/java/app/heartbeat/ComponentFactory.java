/*
 * Builds components from a DependencyContainer, with type choosing the recipe: type 0 assembles a
 * HeartbeatController, and every other type delegates to RemoteConfigRegistrar.a with the stored
 * component.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

import common.AppInstance;

import components.ComponentCreator;
import components.QualifiedType;

import container.DependencyContainer;

import java.util.concurrent.Executor;

import app.libraries.LibraryVersionSet;

public final class ComponentFactory implements ComponentCreator {
    public final int type;
    public final QualifiedType component;

    public ComponentFactory(QualifiedType component, int type) {
        this.type = type;
        this.component = component;
    }

    @Override  // components.ComponentCreator
    public final Object create(DependencyContainer container) {
        switch (this.type) {
            default: {
                return RemoteConfigRegistrar.a(this.component, container);
            }
            case 0: {
                // The container supplies the Context, the AppInstance persistence key, all
                // CompositeCallbacks-qualified entries as heartbeat sources, a LibraryVersionSet
                // provider as the time provider, and the Executor qualified by component.
                return new HeartbeatController((Context)container.get(Context.class), ((AppInstance)container.get(AppInstance.class)).persistenceKey(), container.setOf(QualifiedType.forClass(CompositeCallbacks.class)), container.getProvider(LibraryVersionSet.class), (Executor)container.getQualified(this.component));
            }
        }
    }
}
