/*
 * Fills an ActivityUserFound with a view navigator, a location manager, a mark repository and a
 * user avatar repository. Four providers are kept from construction and queried in injectMembers.
 * The two BaseActivity fields go through BaseActivity_MembersInjector's setters, while
 * markRepository and userAvatarRepository are assigned straight on the activity.
 */
package app.calvalix.timebooklogin.view;

import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.repositories.interfaces.IMarkRepository;
import app.calvalix.timebooklogin.repositories.interfaces.IUserAvatarRepository;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityUserFound_MembersInjector implements MembersInjector<ActivityUserFound> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<IMarkRepository> markRepositoryProvider;

  private final Provider<IUserAvatarRepository> userAvatarRepositoryProvider;

  public ActivityUserFound_MembersInjector(Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<IMarkRepository> markRepositoryProvider,
      Provider<IUserAvatarRepository> userAvatarRepositoryProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.markRepositoryProvider = markRepositoryProvider;
    this.userAvatarRepositoryProvider = userAvatarRepositoryProvider;
  }

  /**
   * Passes the providers through in constructor order. The four type arguments all differ, so a
   * swapped pair would not compile.
   */
  public static MembersInjector<ActivityUserFound> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<IMarkRepository> markRepositoryProvider,
      Provider<IUserAvatarRepository> userAvatarRepositoryProvider) {
    return new ActivityUserFound_MembersInjector(
        viewNavigatorProvider,
        locationManagerProvider,
        markRepositoryProvider,
        userAvatarRepositoryProvider);
  }

  /**
   * Each call takes a value from all four providers and overwrites the fields. The two repository
   * fields must stay visible from this package for the direct writes.
   */
  @Override
  public void injectMembers(ActivityUserFound instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, viewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
    instance.markRepository = markRepositoryProvider.get();
    instance.userAvatarRepository = userAvatarRepositoryProvider.get();
  }

  /**
   * Replaces only the mark repository and leaves the avatar repository and both BaseActivity
   * fields as they were.
   */
  public static void injectMarkRepository(
      ActivityUserFound instance, IMarkRepository markRepository) {
    instance.markRepository = markRepository;
  }

  /**
   * Replaces only the avatar repository and reads no provider.
   */
  public static void injectUserAvatarRepository(
      ActivityUserFound instance, IUserAvatarRepository userAvatarRepository) {
    instance.userAvatarRepository = userAvatarRepository;
  }
}
