/*
 * Supplies a DeviceSettingsFragment with its DeviceClientBase. On each call, injectMembers takes
 * one object from the held provider and stores it in the fragment's field through the static
 * helper, which callers can also use directly.
 */
package app.calvalix.timebooklogin.view.fragments;

import app.calvalix.timebooklogin.infrastructure.lockdevice.DeviceClientBase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceSettingsFragment_MembersInjector implements MembersInjector<DeviceSettingsFragment> {
  private final Provider<DeviceClientBase> deviceClientBaseProvider;

  public DeviceSettingsFragment_MembersInjector(Provider<DeviceClientBase> deviceClientBaseProvider) {
    this.deviceClientBaseProvider = deviceClientBaseProvider;
  }

  public static MembersInjector<DeviceSettingsFragment> create(
      Provider<DeviceClientBase> deviceClientBaseProvider) {
    return new DeviceSettingsFragment_MembersInjector(deviceClientBaseProvider);
  }

  @Override
  public void injectMembers(DeviceSettingsFragment instance) {
    // No null check is made, so whatever the provider returns, including null, is stored as is.
    injectDeviceClientBase(instance, deviceClientBaseProvider.get());
  }

  public static void injectDeviceClientBase(
      DeviceSettingsFragment instance, DeviceClientBase deviceClientBase) {
    instance.deviceClientBase = deviceClientBase;
  }
}
