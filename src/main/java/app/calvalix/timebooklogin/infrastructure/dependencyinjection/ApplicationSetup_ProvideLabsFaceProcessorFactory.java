/*
 * Supplies a VisionLabsFaceProcessor by calling provideLabsFaceProcessor on the held module; it
 * takes no dependencies and stores nothing but the module.
 */
package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.core.camera.visionlabs.VisionLabsFaceProcessor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationSetup_ProvideLabsFaceProcessorFactory implements Factory<VisionLabsFaceProcessor> {
  private final ApplicationSetup module;

  public ApplicationSetup_ProvideLabsFaceProcessorFactory(ApplicationSetup module) {
    this.module = module;
  }

  @Override
  public VisionLabsFaceProcessor get() {
    return provideInstance(module);
  }

  public static VisionLabsFaceProcessor provideInstance(ApplicationSetup module) {
    return proxyProvideLabsFaceProcessor(module);
  }

  public static ApplicationSetup_ProvideLabsFaceProcessorFactory create(ApplicationSetup module) {
    return new ApplicationSetup_ProvideLabsFaceProcessorFactory(module);
  }

  public static VisionLabsFaceProcessor proxyProvideLabsFaceProcessor(ApplicationSetup instance) {
    // checkNotNull throws a NullPointerException with the quoted message when the module returns
    // null.
    return Preconditions.checkNotNull(instance.provideLabsFaceProcessor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
