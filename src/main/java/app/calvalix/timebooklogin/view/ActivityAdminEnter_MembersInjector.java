/*
 * Supplies an ActivityAdminEnter with its two BaseActivity dependencies, a view navigator and a
 * location manager, which are held as providers from construction. The activity has no extra
 * fields to fill, so injectMembers only forwards each provider's current value to
 * BaseActivity_MembersInjector's static setters.
 */
package app.calvalix.timebooklogin.view;

import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityAdminEnter_MembersInjector implements MembersInjector<ActivityAdminEnter> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  public ActivityAdminEnter_MembersInjector(Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.locationManagerProvider = locationManagerProvider;
  }

  public static MembersInjector<ActivityAdminEnter> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider) {
    return new ActivityAdminEnter_MembersInjector(viewNavigatorProvider, locationManagerProvider);
  }

  /**
   * Calls get on both providers every time it runs, so injecting the same activity twice
   * overwrites both fields with whatever the providers return at that moment.
   */
  @Override
  public void injectMembers(ActivityAdminEnter instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, viewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
  }
}
