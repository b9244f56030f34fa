/*
 * Sets the navigator and user repository on a UserManagementFragment. The constructor, or create,
 * keeps two providers, and injectMembers fetches from each once per call and writes the fields
 * through the two static helpers, navigator first. The helpers take ready objects, so they also
 * work without providers, for instance when a fragment is set up by hand.
 */
package app.calvalix.timebooklogin.view.fragments;

import app.calvalix.timebooklogin.repositories.interfaces.IUserRepository;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserManagementFragment_MembersInjector implements MembersInjector<UserManagementFragment> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<IUserRepository> userRepositoryProvider;

  public UserManagementFragment_MembersInjector(Provider<IViewNavigator> viewNavigatorProvider,
      Provider<IUserRepository> userRepositoryProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<UserManagementFragment> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<IUserRepository> userRepositoryProvider) {
    return new UserManagementFragment_MembersInjector(
        viewNavigatorProvider, userRepositoryProvider);
  }

  @Override
  public void injectMembers(UserManagementFragment instance) {
    // The fields are assigned one after another with no rollback, so if the second provider
    // throws, the navigator is already set.
    injectViewNavigator(instance, viewNavigatorProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
  }

  public static void injectViewNavigator(
      UserManagementFragment instance, IViewNavigator viewNavigator) {
    instance.viewNavigator = viewNavigator;
  }

  public static void injectUserRepository(
      UserManagementFragment instance, IUserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
