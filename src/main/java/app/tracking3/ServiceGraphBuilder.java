package app.tracking3;

import app.config.ConfigFactory;
import app.database.EventStoreFactory;
import app.factory.ContextFactory;
import app.graph.ExecutorModule;
import app.graph.ServiceGraph;
import app.inject.ContextHolder;
import app.inject.SingletonProvider;
import app.provide.InstanceProvider;
import app.runtime.InitializerFactory;
import app.runtime.RuntimeFactory;
import app.scheduler.SchedulerFactory;
import app.scheduling.WorkSchedulerFactory;
import app.schema.SchemaFactory;
import app.store.StoreNameFactory;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.widget.g4_2;

import com.google.android.gms.internal.measurement.h4_2;
import com.synovia.mycartracks.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ServiceGraphBuilder {

  public Context context;

  /**
   * Wires the provider graph from the context. The context must be set first, otherwise this
   * throws IllegalStateException.
   */
  public ServiceGraph build() {
    Context context = this.context;
    if (context  == null) {
      throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
    }
    ServiceGraph graph = new ServiceGraph();
    // Wrapped in SingletonProvider so every consumer shares one instance.
    graph.executorProvider = SingletonProvider.of(ExecutorModule.INSTANCE);
    ContextHolder contextHolder = new ContextHolder(context);
    graph.contextFactory = contextHolder;
    ContextFactory creationContextFactory = new ContextFactory(contextHolder, 2);
    graph.backendRegistryProvider =
        SingletonProvider.of(new h4_2(2, contextHolder, creationContextFactory));
    // Later factories read the context holder back from the graph, so it must already be assigned
    // there.
    ContextHolder contextFactory = graph.contextFactory;
    graph.schemaManagerFactory = new SchemaFactory(contextFactory, 1);
    InstanceProvider storeNameProvider = SingletonProvider.of(new StoreNameFactory(contextFactory, 3));
    SchemaFactory schemaManagerFactory = graph.schemaManagerFactory;
    // One shared event store instance is passed to every factory below, sometimes twice in one
    // call.
    InstanceProvider eventStoreProvider =
        SingletonProvider.of(new EventStoreFactory(21, schemaManagerFactory, storeNameProvider));
    graph.eventStoreProvider = eventStoreProvider;
    ConfigFactory configFactory = new ConfigFactory(11);
    ContextHolder appContext = graph.contextFactory;
    WorkSchedulerFactory workSchedulerFactory =
        new WorkSchedulerFactory(appContext, eventStoreProvider, configFactory, 17);
    InstanceProvider executorProvider = graph.executorProvider;
    InstanceProvider backendRegistryProvider = graph.backendRegistryProvider;
    SchedulerFactory schedulerFactory = new SchedulerFactory(executorProvider,
        backendRegistryProvider, workSchedulerFactory, eventStoreProvider, eventStoreProvider);
    // Fields are assigned directly. All of them are set here before the object is handed to
    // RuntimeFactory.
    g4_2 uploaderFactory = new g4_2();
    uploaderFactory.s = appContext;
    uploaderFactory.t = backendRegistryProvider;
    uploaderFactory.u = eventStoreProvider;
    uploaderFactory.v = workSchedulerFactory;
    uploaderFactory.w = executorProvider;
    uploaderFactory.x = eventStoreProvider;
    uploaderFactory.y = eventStoreProvider;
    InitializerFactory initializerFactory = new InitializerFactory(executorProvider,
        eventStoreProvider, workSchedulerFactory, eventStoreProvider);
    // The runtime provider is the last entry filled in; the graph is complete only after this.
    graph.runtimeProvider = SingletonProvider.of(
        new RuntimeFactory(schedulerFactory, uploaderFactory, initializerFactory));
    return graph;
  }

  /** Creates the track name from timestamp or resource. */
  public String trackName(long trackId, long now) {
    // The timestamp name is used when the preference has never been set.
    SharedPreferences sharedPreferences = this.context.getSharedPreferences(
            "com.synovia.mycartracks",
            Context.MODE_PRIVATE);
    boolean useTimestamp = sharedPreferences.getBoolean(context.getString(
            R.string.timestamp_track_name_key), true);

    String name;
    if (useTimestamp) {
      // Minute precision, so two tracks started within the same minute get the same name.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      String timestamp = dateFormat.format(new Date(now));
      name = timestamp;
    } else {
      name = String.format(context.getString(R.string.new_track), trackId);
    }
    return name;
  }
}
