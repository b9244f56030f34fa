/*
 * Provides the LocationManager returned by the module's provideLocationManager. get(),
 * provideInstance and the proxy form a straight chain that calls the module anew each time.
 */
package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationSetup_ProvideLocationManagerFactory implements Factory<LocationManager> {
  private final ApplicationSetup module;

  public ApplicationSetup_ProvideLocationManagerFactory(ApplicationSetup module) {
    this.module = module;
  }

  @Override
  public LocationManager get() {
    return provideInstance(module);
  }

  public static LocationManager provideInstance(ApplicationSetup module) {
    return proxyProvideLocationManager(module);
  }

  public static ApplicationSetup_ProvideLocationManagerFactory create(ApplicationSetup module) {
    return new ApplicationSetup_ProvideLocationManagerFactory(module);
  }

  public static LocationManager proxyProvideLocationManager(ApplicationSetup instance) {
    // A null from the module ends in a NullPointerException with the quoted message.
    return Preconditions.checkNotNull(instance.provideLocationManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
