/*
 * Injects five dependencies into an ActivityFaceIdentification: the BaseActivity navigator and
 * location manager, a user checker, a mark repository and a VisionLabsFaceProcessor. Five
 * providers are captured at construction, and injectMembers resolves each one in turn. The two
 * inherited fields are delegated to BaseActivity_MembersInjector, and the remaining three are
 * assigned to the activity's fields directly. Three static setters allow each of those three
 * fields to be set on its own.
 */
package app.calvalix.timebooklogin.view;

import app.calvalix.timebooklogin.core.camera.visionlabs.VisionLabsFaceProcessor;
import app.calvalix.timebooklogin.core.interfaces.IUserChecker;
import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.repositories.interfaces.IMarkRepository;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityFaceIdentification_MembersInjector implements MembersInjector<ActivityFaceIdentification> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<IUserChecker> userCheckerProvider;

  private final Provider<IMarkRepository> markRepositoryProvider;

  private final Provider<VisionLabsFaceProcessor> mVisionLabsFaceProcessorProvider;

  public ActivityFaceIdentification_MembersInjector(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<IUserChecker> userCheckerProvider,
      Provider<IMarkRepository> markRepositoryProvider,
      Provider<VisionLabsFaceProcessor> mVisionLabsFaceProcessorProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.userCheckerProvider = userCheckerProvider;
    this.markRepositoryProvider = markRepositoryProvider;
    this.mVisionLabsFaceProcessorProvider = mVisionLabsFaceProcessorProvider;
  }

  /**
   * Takes the providers in the constructor's order. Because every type argument is distinct, a
   * mismatched order is rejected at compile time.
   */
  public static MembersInjector<ActivityFaceIdentification> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<IUserChecker> userCheckerProvider,
      Provider<IMarkRepository> markRepositoryProvider,
      Provider<VisionLabsFaceProcessor> mVisionLabsFaceProcessorProvider) {
    return new ActivityFaceIdentification_MembersInjector(
        viewNavigatorProvider,
        locationManagerProvider,
        userCheckerProvider,
        markRepositoryProvider,
        mVisionLabsFaceProcessorProvider);
  }

  /**
   * Every invocation calls get on all five providers and overwrites the matching fields. Passing
   * the instance to BaseActivity_MembersInjector compiles only because ActivityFaceIdentification
   * is a BaseActivity.
   */
  @Override
  public void injectMembers(ActivityFaceIdentification instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, viewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
    instance.userChecker = userCheckerProvider.get();
    instance.markRepository = markRepositoryProvider.get();
    instance.mVisionLabsFaceProcessor = mVisionLabsFaceProcessorProvider.get();
  }

  /**
   * Sets only the user checker and leaves the other four fields as they were.
   */
  public static void injectUserChecker(
      ActivityFaceIdentification instance, IUserChecker userChecker) {
    instance.userChecker = userChecker;
  }

  /**
   * Sets only the mark repository, without touching the checker or the face processor.
   */
  public static void injectMarkRepository(
      ActivityFaceIdentification instance, IMarkRepository markRepository) {
    instance.markRepository = markRepository;
  }

  /**
   * Sets only the face processor field, using the value the caller supplies, and reads no
   * provider.
   */
  public static void injectMVisionLabsFaceProcessor(
      ActivityFaceIdentification instance,
      VisionLabsFaceProcessor mVisionLabsFaceProcessor) {
    instance.mVisionLabsFaceProcessor = mVisionLabsFaceProcessor;
  }
}
