/*
 * Provides an ActivityService with the view navigator and location manager it inherits from
 * BaseActivity. Both come from providers stored at construction. injectMembers adds nothing beyond
 * forwarding the provided values to BaseActivity_MembersInjector's static setters.
 */
package app.calvalix.timebooklogin.view;

import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityService_MembersInjector implements MembersInjector<ActivityService> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  public ActivityService_MembersInjector(Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.locationManagerProvider = locationManagerProvider;
  }

  public static MembersInjector<ActivityService> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider) {
    return new ActivityService_MembersInjector(viewNavigatorProvider, locationManagerProvider);
  }

  /**
   * Both providers are queried on each call. Injecting twice into one activity replaces the
   * navigator and location manager with the newest values.
   */
  @Override
  public void injectMembers(ActivityService instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, viewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
  }
}
