/*
 * Supplies a DbHealthLogger by calling provideDbHealthLogger on the held module each time get()
 * runs, with no caching in this class.
 */
package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.core.DbHealthLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationSetup_ProvideDbHealthLoggerFactory implements Factory<DbHealthLogger> {
  private final ApplicationSetup module;

  public ApplicationSetup_ProvideDbHealthLoggerFactory(ApplicationSetup module) {
    this.module = module;
  }

  @Override
  public DbHealthLogger get() {
    return provideInstance(module);
  }

  public static DbHealthLogger provideInstance(ApplicationSetup module) {
    return proxyProvideDbHealthLogger(module);
  }

  public static ApplicationSetup_ProvideDbHealthLoggerFactory create(ApplicationSetup module) {
    return new ApplicationSetup_ProvideDbHealthLoggerFactory(module);
  }

  public static DbHealthLogger proxyProvideDbHealthLogger(ApplicationSetup instance) {
    // A null from the module becomes a NullPointerException with the quoted message.
    return Preconditions.checkNotNull(instance.provideDbHealthLogger(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
