/*
 * Gives an ActivityUserNotFound the view navigator and location manager it has as a BaseActivity.
 * Both values come from providers held since construction. The activity declares no further
 * injected fields, so injectMembers only forwards the two provided values to
 * BaseActivity_MembersInjector's static setters.
 */
package app.calvalix.timebooklogin.view;

import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityUserNotFound_MembersInjector implements MembersInjector<ActivityUserNotFound> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  public ActivityUserNotFound_MembersInjector(Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.locationManagerProvider = locationManagerProvider;
  }

  public static MembersInjector<ActivityUserNotFound> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider) {
    return new ActivityUserNotFound_MembersInjector(viewNavigatorProvider, locationManagerProvider);
  }

  /**
   * Calls get on both providers each time, so a second injection into the same activity overwrites
   * the earlier navigator and location manager.
   */
  @Override
  public void injectMembers(ActivityUserNotFound instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, viewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
  }
}
