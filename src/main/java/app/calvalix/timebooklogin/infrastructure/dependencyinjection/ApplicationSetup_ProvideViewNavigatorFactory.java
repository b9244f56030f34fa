package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the IViewNavigator from the module on each get(), with no caching in this factory.
 */
public final class ApplicationSetup_ProvideViewNavigatorFactory implements Factory<IViewNavigator> {
  private final ApplicationSetup module;

  /**
   * Holds only the module; provideViewNavigator runs again on each get(), so any reuse is up to
   * the module.
   */
  public ApplicationSetup_ProvideViewNavigatorFactory(ApplicationSetup module) {
    this.module = module;
  }

  @Override
  public IViewNavigator get() {
    return provideInstance(module);
  }

  /**
   * Static entry that get() uses; it works without building a factory.
   */
  public static IViewNavigator provideInstance(ApplicationSetup module) {
    return proxyProvideViewNavigator(module);
  }

  /**
   * Binds the module now; the navigator is not asked for until get().
   */
  public static ApplicationSetup_ProvideViewNavigatorFactory create(ApplicationSetup module) {
    return new ApplicationSetup_ProvideViewNavigatorFactory(module);
  }

  public static IViewNavigator proxyProvideViewNavigator(ApplicationSetup instance) {
    // A null navigator throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideViewNavigator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
