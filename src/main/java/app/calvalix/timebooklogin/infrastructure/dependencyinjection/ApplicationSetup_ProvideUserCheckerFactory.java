package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.core.interfaces.IUserChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the IUserChecker from the module on each get(), with no caching in this factory.
 */
public final class ApplicationSetup_ProvideUserCheckerFactory implements Factory<IUserChecker> {
  private final ApplicationSetup module;

  /**
   * Holds only the module; provideUserChecker runs again on each get(), so any reuse is up to the
   * module.
   */
  public ApplicationSetup_ProvideUserCheckerFactory(ApplicationSetup module) {
    this.module = module;
  }

  @Override
  public IUserChecker get() {
    return provideInstance(module);
  }

  /**
   * Static entry that get() uses; it works without building a factory.
   */
  public static IUserChecker provideInstance(ApplicationSetup module) {
    return proxyProvideUserChecker(module);
  }

  /**
   * Binds the module now; the checker is not asked for until get().
   */
  public static ApplicationSetup_ProvideUserCheckerFactory create(ApplicationSetup module) {
    return new ApplicationSetup_ProvideUserCheckerFactory(module);
  }

  public static IUserChecker proxyProvideUserChecker(ApplicationSetup instance) {
    // Rejects a null checker from the module with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideUserChecker(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
