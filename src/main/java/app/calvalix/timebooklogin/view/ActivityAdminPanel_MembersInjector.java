/*
 * Gives an ActivityAdminPanel the view navigator and location manager it declares through
 * BaseActivity, taking both from providers passed to the constructor or create. injectMembers
 * hands each provided value to the matching static setter in BaseActivity_MembersInjector, because
 * this activity adds no injected fields of its own.
 */
package app.calvalix.timebooklogin.view;

import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityAdminPanel_MembersInjector implements MembersInjector<ActivityAdminPanel> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  public ActivityAdminPanel_MembersInjector(Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.locationManagerProvider = locationManagerProvider;
  }

  public static MembersInjector<ActivityAdminPanel> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider) {
    return new ActivityAdminPanel_MembersInjector(viewNavigatorProvider, locationManagerProvider);
  }

  /**
   * Both get calls run on each invocation. A repeated call on one activity therefore replaces both
   * fields rather than keeping the first values.
   */
  @Override
  public void injectMembers(ActivityAdminPanel instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, viewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
  }
}
