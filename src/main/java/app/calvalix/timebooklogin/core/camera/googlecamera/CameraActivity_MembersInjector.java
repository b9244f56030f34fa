/*
 * Dagger field injection for CameraActivity: the constructor or create stores three providers, and
 * injectMembers calls get on each and writes the results into the activity. The two BaseActivity
 * fields are set through BaseActivity_MembersInjector's static helpers before markRepository.
 */
package app.calvalix.timebooklogin.core.camera.googlecamera;

import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.repositories.interfaces.IMarkRepository;
import app.calvalix.timebooklogin.view.BaseActivity_MembersInjector;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills CameraActivity with the BaseActivity fields and the mark repository.
 */
public final class CameraActivity_MembersInjector implements MembersInjector<CameraActivity> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<IMarkRepository> markRepositoryProvider;

  public CameraActivity_MembersInjector(Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<IMarkRepository> markRepositoryProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.markRepositoryProvider = markRepositoryProvider;
  }

  public static MembersInjector<CameraActivity> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<IMarkRepository> markRepositoryProvider) {
    return new CameraActivity_MembersInjector(
        viewNavigatorProvider, locationManagerProvider, markRepositoryProvider);
  }

  @Override
  public void injectMembers(CameraActivity instance) {
    // get runs on every injectMembers call; whether it returns a shared or a new object depends on
    // how each provider is bound.
    BaseActivity_MembersInjector.injectViewNavigator(instance, viewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
    injectMarkRepository(instance, markRepositoryProvider.get());
  }

  /**
   * Until this runs, the lateinit markRepository is unset and reading it throws.
   */
  public static void injectMarkRepository(CameraActivity instance, IMarkRepository markRepository) {
    instance.markRepository = markRepository;
  }
}
