/*
 * Produces an IFaceRecognizer by passing a VisionLabsFaceProcessor, taken from an injected
 * provider, to the module's provideFaceRecognizer. The processor is fetched anew from its provider
 * on every get(), before the module is called, and the factory keeps no result of its own.
 */
package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.core.camera.visionlabs.VisionLabsFaceProcessor;
import app.calvalix.timebooklogin.core.interfaces.IFaceRecognizer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationSetup_ProvideFaceRecognizerFactory implements Factory<IFaceRecognizer> {
  private final ApplicationSetup module;

  private final Provider<VisionLabsFaceProcessor> visionLabsFaceProcessorProvider;

  public ApplicationSetup_ProvideFaceRecognizerFactory(ApplicationSetup module,
      Provider<VisionLabsFaceProcessor> visionLabsFaceProcessorProvider) {
    this.module = module;
    this.visionLabsFaceProcessorProvider = visionLabsFaceProcessorProvider;
  }

  @Override
  public IFaceRecognizer get() {
    return provideInstance(module, visionLabsFaceProcessorProvider);
  }

  public static IFaceRecognizer provideInstance(ApplicationSetup module,
      Provider<VisionLabsFaceProcessor> visionLabsFaceProcessorProvider) {
    // The processor is resolved first, so a failure in its provider means the module is never
    // called.
    return proxyProvideFaceRecognizer(module, visionLabsFaceProcessorProvider.get());
  }

  public static ApplicationSetup_ProvideFaceRecognizerFactory create(ApplicationSetup module,
      Provider<VisionLabsFaceProcessor> visionLabsFaceProcessorProvider) {
    return new ApplicationSetup_ProvideFaceRecognizerFactory(module, visionLabsFaceProcessorProvider);
  }

  public static IFaceRecognizer proxyProvideFaceRecognizer(ApplicationSetup instance,
      VisionLabsFaceProcessor visionLabsFaceProcessor) {
    // A null recognizer from the module is turned into a NullPointerException with the quoted
    // message.
    return Preconditions.checkNotNull(instance.provideFaceRecognizer(visionLabsFaceProcessor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
