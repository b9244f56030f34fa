/*
 * Builds one shared set of application services and writes them into the activities, fragments,
 * intent services and broadcast receivers that ask to be filled in. A Builder must be given an
 * ApplicationSetup, and build() checks for it before the private constructor runs initialize().
 * initialize() wraps one factory per service in DoubleCheck.provider, so each service is created
 * on its first get() and that same instance is returned on every later call for the life of this
 * component. Each public inject overload forwards to a private helper that pulls instances from
 * these providers and sets them through the target's members-injector helpers. Where a target has
 * both, fields declared by BaseActivity are set before the subclass's own fields.
 */
package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.core.camera.googlecamera.CameraActivity;
import app.calvalix.timebooklogin.core.camera.googlecamera.CameraActivity_MembersInjector;
import app.calvalix.timebooklogin.core.camera.visionlabs.VisionLabsFaceProcessor;
import app.calvalix.timebooklogin.core.config.FirebaseRemoteSettingsClient;
import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager;
import app.calvalix.timebooklogin.core.interfaces.IUserChecker;
import app.calvalix.timebooklogin.infrastructure.api.login.interfaces.IServerApiClient;
import app.calvalix.timebooklogin.infrastructure.lockdevice.BluetoothClientLib;
import app.calvalix.timebooklogin.infrastructure.lockdevice.DeviceClientBase;
import app.calvalix.timebooklogin.infrastructure.lockdevice.DeviceManager;
import app.calvalix.timebooklogin.infrastructure.lockdevice.UsbClient;
import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.platform.broadcast.receivers.AttachUsbReceiverActivity;
import app.calvalix.timebooklogin.platform.broadcast.receivers.AttachUsbReceiverActivity_MembersInjector;
import app.calvalix.timebooklogin.platform.broadcast.receivers.UsbPermissionGrantedReceiver;
import app.calvalix.timebooklogin.platform.broadcast.receivers.UsbPermissionGrantedReceiver_MembersInjector;
import app.calvalix.timebooklogin.platform.services.SyncServerIntentService;
import app.calvalix.timebooklogin.platform.services.SyncServerIntentService_MembersInjector;
import app.calvalix.timebooklogin.platform.services.TrackIntentService;
import app.calvalix.timebooklogin.platform.services.TrackIntentService_MembersInjector;
import app.calvalix.timebooklogin.repositories.interfaces.IMarkRepository;
import app.calvalix.timebooklogin.repositories.interfaces.IUserAvatarRepository;
import app.calvalix.timebooklogin.repositories.interfaces.IUserRepository;
import app.calvalix.timebooklogin.view.ActivityAddNewPeople;
import app.calvalix.timebooklogin.view.ActivityAddNewPeople_MembersInjector;
import app.calvalix.timebooklogin.view.ActivityAdminEnter;
import app.calvalix.timebooklogin.view.ActivityAdminPanel;
import app.calvalix.timebooklogin.view.ActivityChooseTime;
import app.calvalix.timebooklogin.view.ActivityChooseTime_MembersInjector;
import app.calvalix.timebooklogin.view.ActivityFaceIdentification;
import app.calvalix.timebooklogin.view.ActivityFaceIdentification_MembersInjector;
import app.calvalix.timebooklogin.view.ActivityService;
import app.calvalix.timebooklogin.view.ActivityCalvalixAccount;
import app.calvalix.timebooklogin.view.ActivityCalvalixAccount_MembersInjector;
import app.calvalix.timebooklogin.view.ActivityCalvalixEnter;
import app.calvalix.timebooklogin.view.ActivityCalvalixEnter_MembersInjector;
import app.calvalix.timebooklogin.view.ActivityUserFound;
import app.calvalix.timebooklogin.view.ActivityUserFound_MembersInjector;
import app.calvalix.timebooklogin.view.ActivityUserNotFound;
import app.calvalix.timebooklogin.view.BaseActivity;
import app.calvalix.timebooklogin.view.BaseActivity_MembersInjector;
import app.calvalix.timebooklogin.view.MainActivity;
import app.calvalix.timebooklogin.view.MainActivity_MembersInjector;
import app.calvalix.timebooklogin.view.PromoPopupActivity;
import app.calvalix.timebooklogin.view.fragments.DeviceSettingsFragment;
import app.calvalix.timebooklogin.view.fragments.DeviceSettingsFragment_MembersInjector;
import app.calvalix.timebooklogin.view.fragments.UserManagementFragment;
import app.calvalix.timebooklogin.view.fragments.UserManagementFragment_MembersInjector;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Every provider field is assigned once in initialize() and never reassigned, so all injections
 * through one component instance share the same cached services; two components built separately
 * each hold their own set.
 */
@SuppressWarnings("unchecked")
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Shared IViewNavigator, handed to every BaseActivity-based target, to MainActivity and to
   * UserManagementFragment; the services, receivers and DeviceSettingsFragment do not receive it.
   */
  private Provider<IViewNavigator> provideViewNavigatorProvider;

  /**
   * Shared LocationManager, set on the BaseActivity-based targets and on TrackIntentService;
   * MainActivity's injection does not set one.
   */
  private Provider<LocationManager> provideLocationManagerProvider;

  /**
   * Only ActivityFaceIdentification receives the IUserChecker.
   */
  private Provider<IUserChecker> provideUserCheckerProvider;

  /**
   * The most widely shared repository: face identification, camera, user-found and tracking
   * targets all get this instance, and the database update manager's factory is given this
   * provider too.
   */
  private Provider<IMarkRepository> provideMarkRepositoryProvider;

  /**
   * Only ActivityFaceIdentification receives this face processor.
   */
  private Provider<VisionLabsFaceProcessor> provideLabsFaceProcessorProvider;

  /**
   * The same UsbClient goes to UsbPermissionGrantedReceiver and AttachUsbReceiverActivity, so
   * state one of them leaves on it is seen by the other.
   */
  private Provider<UsbClient> provideUsbClientProvider;

  /**
   * Given to ActivityAddNewPeople and ActivityUserFound, and passed into the database update
   * manager's factory.
   */
  private Provider<IUserAvatarRepository> provideUserAvatarRepositoryProvider;

  /**
   * Shared by SyncServerIntentService, TrackIntentService, ActivityChooseTime,
   * ActivityCalvalixAccount and MainActivity.
   */
  private Provider<IDatabaseUpdateManager> provideDatabaseUpdateManagerProvider;

  /**
   * The IServerApiClient used by TrackIntentService and ActivityCalvalixEnter.
   */
  private Provider<IServerApiClient> provideLoginApiClientProvider;

  /**
   * Only TrackIntentService receives the remote settings client.
   */
  private Provider<FirebaseRemoteSettingsClient> provideRemoteConfigClientProvider;

  /**
   * Holds the DeviceManager; ActivityChooseTime and MainActivity receive it through their
   * injectDeviceManager setters.
   */
  private Provider<DeviceManager> provideUsbContextProvider;

  /**
   * Only ActivityChooseTime receives the Bluetooth client.
   */
  private Provider<BluetoothClientLib> provideBluetoothClientProvider;

  /**
   * Only DeviceSettingsFragment receives the DeviceClientBase.
   */
  private Provider<DeviceClientBase> provideDeviceClientBaseProvider;

  /**
   * Only UserManagementFragment receives the IUserRepository.
   */
  private Provider<IUserRepository> provideUserRepositoryProvider;

  /**
   * Private so that construction only goes through Builder.build(), which has already made sure an
   * ApplicationSetup is present.
   */
  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Starting point for making a component; applicationSetup(...) must be called on the returned
   * Builder before build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Creates no services itself: each assignment only wraps a factory over
   * builder.applicationSetup, and the real object is made on the first get(). DoubleCheck keeps
   * that first result and returns it afterwards, which is what makes each service a single shared
   * instance per component.
   */
  private void initialize(final Builder builder) {

    this.provideViewNavigatorProvider =
        DoubleCheck.provider(ApplicationSetup_ProvideViewNavigatorFactory.create(builder.applicationSetup));

    this.provideLocationManagerProvider =
        DoubleCheck.provider(ApplicationSetup_ProvideLocationManagerFactory.create(builder.applicationSetup));

    this.provideUserCheckerProvider =
        DoubleCheck.provider(ApplicationSetup_ProvideUserCheckerFactory.create(builder.applicationSetup));

    this.provideMarkRepositoryProvider =
        DoubleCheck.provider(ApplicationSetup_ProvideMarkRepositoryFactory.create(builder.applicationSetup));

    this.provideLabsFaceProcessorProvider =
        DoubleCheck.provider(ApplicationSetup_ProvideLabsFaceProcessorFactory.create(builder.applicationSetup));

    this.provideUsbClientProvider = DoubleCheck.provider(ApplicationSetup_ProvideUsbClientFactory.create(builder.applicationSetup));

    this.provideUserAvatarRepositoryProvider =
        DoubleCheck.provider(ApplicationSetup_ProvideUserAvatarRepositoryFactory.create(builder.applicationSetup));

    // Must stay after the mark and avatar repository assignments, because those fields are read
    // here; moved above them, the factory would be handed null. Since it receives the caching
    // providers, any repository it obtains through them is the same instance the activities get.
    this.provideDatabaseUpdateManagerProvider =
        DoubleCheck.provider(
            ApplicationSetup_ProvideDatabaseUpdateManagerFactory.create(
                builder.applicationSetup, provideMarkRepositoryProvider, provideUserAvatarRepositoryProvider));

    this.provideLoginApiClientProvider =
        DoubleCheck.provider(ApplicationSetup_ProvideLoginApiClientFactory.create(builder.applicationSetup));

    this.provideRemoteConfigClientProvider =
        DoubleCheck.provider(ApplicationSetup_ProvideRemoteConfigClientFactory.create(builder.applicationSetup));

    this.provideUsbContextProvider = DoubleCheck.provider(ApplicationSetup_ProvideUsbContextFactory.create(builder.applicationSetup));

    this.provideBluetoothClientProvider =
        DoubleCheck.provider(ApplicationSetup_ProvideBluetoothClientFactory.create(builder.applicationSetup));

    this.provideDeviceClientBaseProvider =
        DoubleCheck.provider(ApplicationSetup_ProvideDeviceClientBaseFactory.create(builder.applicationSetup));

    this.provideUserRepositoryProvider =
        DoubleCheck.provider(ApplicationSetup_ProvideUserRepositoryFactory.create(builder.applicationSetup));
  }

  /**
   * Each public overload only delegates to its private helper; the helper returns the object it
   * was given, and that value is not used here.
   */
  @Override
  public void inject(ActivityFaceIdentification activity) {
    injectActivityFaceIdentification(activity);
  }

  @Override
  public void inject(CameraActivity activity) {
    injectCameraActivity(activity);
  }

  /**
   * The receiver gets only the shared UsbClient and no navigation or location fields.
   */
  @Override
  public void inject(UsbPermissionGrantedReceiver receiver) {
    injectUsbPermissionGrantedReceiver(receiver);
  }

  /**
   * The intent service gets only the database update manager.
   */
  @Override
  public void inject(SyncServerIntentService service) {
    injectSyncServerIntentService(service);
  }

  @Override
  public void inject(TrackIntentService service) {
    injectTrackIntentService(service);
  }

  @Override
  public void inject(ActivityAddNewPeople activity) {
    injectActivityAddNewPeople(activity);
  }

  @Override
  public void inject(ActivityAdminEnter activity) {
    injectActivityAdminEnter(activity);
  }

  @Override
  public void inject(ActivityAdminPanel activity) {
    injectActivityAdminPanel(activity);
  }

  @Override
  public void inject(ActivityChooseTime activity) {
    injectActivityChooseTime(activity);
  }

  @Override
  public void inject(ActivityUserFound activity) {
    injectActivityUserFound(activity);
  }

  @Override
  public void inject(ActivityUserNotFound activity) {
    injectActivityUserNotFound(activity);
  }

  @Override
  public void inject(PromoPopupActivity activity) {
    injectPromoPopupActivity(activity);
  }

  /**
   * Java picks an overload from the argument's static type, so a call whose argument is typed
   * BaseActivity lands here even when the object is, for example, an ActivityUserFound; only the
   * two base fields are then set, and the subclass fields stay unset.
   */
  @Override
  public void inject(BaseActivity baseActivity) {
    injectBaseActivity(baseActivity);
  }

  @Override
  public void inject(ActivityCalvalixEnter activity) {
    injectActivityCalvalixEnter(activity);
  }

  @Override
  public void inject(ActivityCalvalixAccount activity) {
    injectActivityCalvalixAccount(activity);
  }

  @Override
  public void inject(AttachUsbReceiverActivity activity) {
    injectAttachUsbReceiverActivity(activity);
  }

  /**
   * Fragments get only the fields their own injectors declare; nothing from BaseActivity is set on
   * them.
   */
  @Override
  public void inject(DeviceSettingsFragment fragment) {
    injectDeviceSettingsFragment(fragment);
  }

  @Override
  public void inject(UserManagementFragment fragment) {
    injectUserManagementFragment(fragment);
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @Override
  public void inject(ActivityService activity) {
    injectActivityService(activity);
  }

  /**
   * Sets the two base fields, then three face-identification dependencies. Each get() creates its
   * service the first time any injection asks for it, so whichever target is injected first pays
   * the creation cost.
   */
  private ActivityFaceIdentification injectActivityFaceIdentification(
      ActivityFaceIdentification instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, provideViewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(
        instance, provideLocationManagerProvider.get());
    ActivityFaceIdentification_MembersInjector.injectUserChecker(
        instance, provideUserCheckerProvider.get());
    ActivityFaceIdentification_MembersInjector.injectMarkRepository(
        instance, provideMarkRepositoryProvider.get());
    ActivityFaceIdentification_MembersInjector.injectMVisionLabsFaceProcessor(
        instance, provideLabsFaceProcessorProvider.get());
    return instance;
  }

  /**
   * Same base fields, plus only the mark repository, which is the same instance
   * ActivityFaceIdentification holds.
   */
  private CameraActivity injectCameraActivity(CameraActivity instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, provideViewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(
        instance, provideLocationManagerProvider.get());
    CameraActivity_MembersInjector.injectMarkRepository(
        instance, provideMarkRepositoryProvider.get());
    return instance;
  }

  /**
   * Single field: the shared UsbClient, which AttachUsbReceiverActivity also holds.
   */
  private UsbPermissionGrantedReceiver injectUsbPermissionGrantedReceiver(
      UsbPermissionGrantedReceiver instance) {
    UsbPermissionGrantedReceiver_MembersInjector.injectUsbClient(
        instance, provideUsbClientProvider.get());
    return instance;
  }

  /**
   * The first get() here may be the one that creates the database update manager, through the
   * factory set up in initialize().
   */
  private SyncServerIntentService injectSyncServerIntentService(SyncServerIntentService instance) {
    SyncServerIntentService_MembersInjector.injectDataBaseUpdateManager(
        instance, provideDatabaseUpdateManagerProvider.get());
    return instance;
  }

  /**
   * Sets five fields on the intent service without going through BaseActivity's injector; its
   * LocationManager is still the same instance the activities hold, because it comes from the same
   * caching provider.
   */
  private TrackIntentService injectTrackIntentService(TrackIntentService instance) {
    TrackIntentService_MembersInjector.injectServerApiClient(
        instance, provideLoginApiClientProvider.get());
    TrackIntentService_MembersInjector.injectLocationManager(
        instance, provideLocationManagerProvider.get());
    TrackIntentService_MembersInjector.injectMarkRepository(
        instance, provideMarkRepositoryProvider.get());
    TrackIntentService_MembersInjector.injectFirebaseRemoteSettingsClient(
        instance, provideRemoteConfigClientProvider.get());
    TrackIntentService_MembersInjector.injectDataBaseUpdateManager(
        instance, provideDatabaseUpdateManagerProvider.get());
    return instance;
  }

  /**
   * Base fields plus the avatar repository, the instance ActivityUserFound and the database update
   * manager's factory also draw from.
   */
  private ActivityAddNewPeople injectActivityAddNewPeople(ActivityAddNewPeople instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, provideViewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(
        instance, provideLocationManagerProvider.get());
    ActivityAddNewPeople_MembersInjector.injectUserAvatarRepository(
        instance, provideUserAvatarRepositoryProvider.get());
    return instance;
  }

  /**
   * Only the two BaseActivity fields are set; this activity declares no further injected members
   * here.
   */
  private ActivityAdminEnter injectActivityAdminEnter(ActivityAdminEnter instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, provideViewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(
        instance, provideLocationManagerProvider.get());
    return instance;
  }

  /**
   * Only the two BaseActivity fields are set, as for ActivityAdminEnter.
   */
  private ActivityAdminPanel injectActivityAdminPanel(ActivityAdminPanel instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, provideViewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(
        instance, provideLocationManagerProvider.get());
    return instance;
  }

  /**
   * Base fields, then device manager, Bluetooth client and database update manager; the device
   * manager comes from provideUsbContextProvider, the same one MainActivity uses.
   */
  private ActivityChooseTime injectActivityChooseTime(ActivityChooseTime instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, provideViewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(
        instance, provideLocationManagerProvider.get());
    ActivityChooseTime_MembersInjector.injectDeviceManager(
        instance, provideUsbContextProvider.get());
    ActivityChooseTime_MembersInjector.injectBluetoothClient(
        instance, provideBluetoothClientProvider.get());
    ActivityChooseTime_MembersInjector.injectMDatabaseUpdateManager(
        instance, provideDatabaseUpdateManagerProvider.get());
    return instance;
  }

  /**
   * Base fields plus both the mark and avatar repositories, the same instances used by face
   * identification and by new-people registration.
   */
  private ActivityUserFound injectActivityUserFound(ActivityUserFound instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, provideViewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(
        instance, provideLocationManagerProvider.get());
    ActivityUserFound_MembersInjector.injectMarkRepository(
        instance, provideMarkRepositoryProvider.get());
    ActivityUserFound_MembersInjector.injectUserAvatarRepository(
        instance, provideUserAvatarRepositoryProvider.get());
    return instance;
  }

  /**
   * Only the two BaseActivity fields are set.
   */
  private ActivityUserNotFound injectActivityUserNotFound(ActivityUserNotFound instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, provideViewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(
        instance, provideLocationManagerProvider.get());
    return instance;
  }

  /**
   * Only the two BaseActivity fields are set.
   */
  private PromoPopupActivity injectPromoPopupActivity(PromoPopupActivity instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, provideViewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(
        instance, provideLocationManagerProvider.get());
    return instance;
  }

  /**
   * Sets just the fields BaseActivity itself declares; reached only through the BaseActivity
   * overload of inject.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, provideViewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(
        instance, provideLocationManagerProvider.get());
    return instance;
  }

  /**
   * Base fields plus the server API client, the instance TrackIntentService also holds.
   */
  private ActivityCalvalixEnter injectActivityCalvalixEnter(ActivityCalvalixEnter instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, provideViewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(
        instance, provideLocationManagerProvider.get());
    ActivityCalvalixEnter_MembersInjector.injectServerApiClient(
        instance, provideLoginApiClientProvider.get());
    return instance;
  }

  /**
   * Base fields plus the shared database update manager.
   */
  private ActivityCalvalixAccount injectActivityCalvalixAccount(ActivityCalvalixAccount instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, provideViewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(
        instance, provideLocationManagerProvider.get());
    ActivityCalvalixAccount_MembersInjector.injectMDatabaseUpdateManager(
        instance, provideDatabaseUpdateManagerProvider.get());
    return instance;
  }

  /**
   * Base fields plus the same UsbClient that UsbPermissionGrantedReceiver receives.
   */
  private AttachUsbReceiverActivity injectAttachUsbReceiverActivity(
      AttachUsbReceiverActivity instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, provideViewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(
        instance, provideLocationManagerProvider.get());
    AttachUsbReceiverActivity_MembersInjector.injectUsbClient(
        instance, provideUsbClientProvider.get());
    return instance;
  }

  /**
   * Only the DeviceClientBase is set; this fragment gets no navigator.
   */
  private DeviceSettingsFragment injectDeviceSettingsFragment(DeviceSettingsFragment instance) {
    DeviceSettingsFragment_MembersInjector.injectDeviceClientBase(
        instance, provideDeviceClientBaseProvider.get());
    return instance;
  }

  /**
   * The navigator is set through the fragment's own injector, yet it is the same IViewNavigator
   * instance the activities receive.
   */
  private UserManagementFragment injectUserManagementFragment(UserManagementFragment instance) {
    UserManagementFragment_MembersInjector.injectViewNavigator(
        instance, provideViewNavigatorProvider.get());
    UserManagementFragment_MembersInjector.injectUserRepository(
        instance, provideUserRepositoryProvider.get());
    return instance;
  }

  /**
   * Sets the navigator through MainActivity's own injector rather than BaseActivity's, plus the
   * database update manager and DeviceManager; no LocationManager is set here.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectViewNavigator(instance, provideViewNavigatorProvider.get());
    MainActivity_MembersInjector.injectMDatabaseUpdateManager(
        instance, provideDatabaseUpdateManagerProvider.get());
    MainActivity_MembersInjector.injectDeviceManager(instance, provideUsbContextProvider.get());
    return instance;
  }

  /**
   * Only the two BaseActivity fields are set.
   */
  private ActivityService injectActivityService(ActivityService instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, provideViewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(
        instance, provideLocationManagerProvider.get());
    return instance;
  }

  /**
   * Collects the single ApplicationSetup the component needs. build() may be called more than
   * once; each call makes a separate component with its own cached services.
   */
  public static final class Builder {
    private ApplicationSetup applicationSetup;

    private Builder() {}

    /**
     * Fails fast with an IllegalStateException naming ApplicationSetup when the setter was never
     * called, instead of letting initialize() hand null to every factory.
     */
    public ApplicationComponent build() {
      if (applicationSetup == null) {
        throw new IllegalStateException(ApplicationSetup.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationSetup(ApplicationSetup applicationSetup) {
      // Rejects null at the setter, so an explicit null fails here rather than at build(); calling
      // the setter again replaces the earlier value.
      this.applicationSetup = Preconditions.checkNotNull(applicationSetup);
      return this;
    }
  }
}
