/*
 * Fills the dependency fields of an ActivityAddNewPeople: the view navigator and location manager
 * it holds as a BaseActivity, plus a user avatar repository. The constructor or create stores
 * three providers. Each injectMembers call then asks every provider for a value and writes it into
 * the given activity. The two inherited fields go through BaseActivity_MembersInjector's static
 * setters, and the avatar repository is assigned directly.
 */
package app.calvalix.timebooklogin.view;

import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.repositories.interfaces.IUserAvatarRepository;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityAddNewPeople_MembersInjector implements MembersInjector<ActivityAddNewPeople> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<IUserAvatarRepository> userAvatarRepositoryProvider;

  public ActivityAddNewPeople_MembersInjector(Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<IUserAvatarRepository> userAvatarRepositoryProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.userAvatarRepositoryProvider = userAvatarRepositoryProvider;
  }

  public static MembersInjector<ActivityAddNewPeople> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<IUserAvatarRepository> userAvatarRepositoryProvider) {
    return new ActivityAddNewPeople_MembersInjector(
        viewNavigatorProvider, locationManagerProvider, userAvatarRepositoryProvider);
  }

  /**
   * The activity can be passed to BaseActivity_MembersInjector only because ActivityAddNewPeople
   * is a BaseActivity. The avatar field is written directly, so it must stay visible within this
   * package. Every call asks all three providers again and overwrites all three fields.
   */
  @Override
  public void injectMembers(ActivityAddNewPeople instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, viewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
    instance.userAvatarRepository = userAvatarRepositoryProvider.get();
  }

  /**
   * Sets only the avatar repository and leaves the navigator and location manager as they were.
   */
  public static void injectUserAvatarRepository(
      ActivityAddNewPeople instance, IUserAvatarRepository userAvatarRepository) {
    instance.userAvatarRepository = userAvatarRepository;
  }
}
