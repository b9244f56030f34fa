/*
 * Maps this app's layouts to their binding classes, and converts root tags to layout ids and
 * property ids to names. Each binding lookup runs in the same order: the Android layout resource
 * id becomes a small internal code through INTERNAL_LAYOUT_ID_LOOKUP, the switch picks the case
 * for that code, and the root's tag must equal the expected string before the binding is
 * constructed. The two nested holder classes carry the reverse tables for getLayoutId and
 * convertBrIdToString, and collectDependencies adds the adapters library's mapper to the merged
 * mapper.
 */
package app.calvalix.timebooklogin;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import app.calvalix.timebooklogin.databinding.ActivityAddNewEmployeeBindingImpl;
import app.calvalix.timebooklogin.databinding.ActivityCalvalixAccountBindingImpl;
import app.calvalix.timebooklogin.databinding.ActivityCalvalixEnterBindingImpl;
import app.calvalix.timebooklogin.databinding.ActivityChooseTimeBindingImpl;
import app.calvalix.timebooklogin.databinding.ActivityEmployeesListEnterBindingImpl;
import app.calvalix.timebooklogin.databinding.ActivityMainBindingImpl;
import app.calvalix.timebooklogin.databinding.ActivitySearchPeopleBindingImpl;
import app.calvalix.timebooklogin.databinding.FragmentUserManagementBindingImpl;
import app.calvalix.timebooklogin.databinding.ItemUserBindingImpl;
import java.lang.IllegalArgumentException;
import java.lang.Integer;
import java.lang.Object;
import java.lang.Override;
import java.lang.RuntimeException;
import java.lang.String;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Finds the binding class for an inflated layout: the layout id picks the entry, and the root's
 * tag "layout/<name>_0" confirms that the view really is that layout's data-binding root.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Codes start at 1 because SparseIntArray.get answers 0 for a key it lacks, so 0 has to keep
   * meaning that the layout is not one of this app's bound layouts.
   */
  private static final int LAYOUT_ACTIVITYADDNEWEMPLOYEE = 1;

  private static final int LAYOUT_ACTIVITYCALVALIXACCOUNT = 2;

  private static final int LAYOUT_ACTIVITYCALVALIXENTER = 3;

  private static final int LAYOUT_ACTIVITYCHOOSETIME = 4;

  private static final int LAYOUT_ACTIVITYEMPLOYEESLISTENTER = 5;

  private static final int LAYOUT_ACTIVITYMAIN = 6;

  private static final int LAYOUT_ACTIVITYSEARCHPEOPLE = 7;

  private static final int LAYOUT_FRAGMENTUSERMANAGEMENT = 8;

  private static final int LAYOUT_ITEMUSER = 9;

  /**
   * Created with room for exactly the nine layouts; the static block below fills it once, when the
   * class is initialised.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    // Each put keys a layout resource id to its internal code; a layout missing here is treated as
    // unknown, even if it has a case in the switch.
    INTERNAL_LAYOUT_ID_LOOKUP.put(app.calvalix.timebooklogin.R.layout.activity_add_new_employee, LAYOUT_ACTIVITYADDNEWEMPLOYEE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(app.calvalix.timebooklogin.R.layout.activity_calvalix_account, LAYOUT_ACTIVITYCALVALIXACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(app.calvalix.timebooklogin.R.layout.activity_calvalix_enter, LAYOUT_ACTIVITYCALVALIXENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(app.calvalix.timebooklogin.R.layout.activity_choose_time, LAYOUT_ACTIVITYCHOOSETIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(app.calvalix.timebooklogin.R.layout.activity_employees_list_enter, LAYOUT_ACTIVITYEMPLOYEESLISTENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(app.calvalix.timebooklogin.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(app.calvalix.timebooklogin.R.layout.activity_search_people, LAYOUT_ACTIVITYSEARCHPEOPLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(app.calvalix.timebooklogin.R.layout.fragment_user_management, LAYOUT_FRAGMENTUSERMANAGEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(app.calvalix.timebooklogin.R.layout.item_user, LAYOUT_ITEMUSER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id this app does not bind gives 0, and null is returned so the next mapper is
    // asked.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // The result is 0 for any id not put above, so only the nine bound layouts enter this branch.
    if(localizedLayoutId > 0) {
      // A known layout whose root has no tag fails at once with a RuntimeException, instead of
      // falling through to null as an unknown layout does.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag with "layout/<name>_0" using equals on the literal, so a
      // null-safe string match is done. Any other tag, for example "layout/item_user_1" for
      // item_user, throws IllegalArgumentException naming the layout and the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYADDNEWEMPLOYEE: {
          if ("layout/activity_add_new_employee_0".equals(tag)) {
            return new ActivityAddNewEmployeeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_add_new_employee is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCALVALIXACCOUNT: {
          if ("layout/activity_calvalix_account_0".equals(tag)) {
            return new ActivityCalvalixAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_calvalix_account is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCALVALIXENTER: {
          if ("layout/activity_calvalix_enter_0".equals(tag)) {
            return new ActivityCalvalixEnterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_calvalix_enter is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHOOSETIME: {
          if ("layout/activity_choose_time_0".equals(tag)) {
            return new ActivityChooseTimeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_choose_time is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEMPLOYEESLISTENTER: {
          if ("layout/activity_employees_list_enter_0".equals(tag)) {
            return new ActivityEmployeesListEnterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_employees_list_enter is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSEARCHPEOPLE: {
          if ("layout/activity_search_people_0".equals(tag)) {
            return new ActivitySearchPeopleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_search_people is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUSERMANAGEMENT: {
          if ("layout/fragment_user_management_0".equals(tag)) {
            return new FragmentUserManagementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_user_management is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMUSER: {
          if ("layout/item_user_0".equals(tag)) {
            return new ItemUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_user is invalid. Received: " + tag);
        }
      }
    }
    // This is reached only for layout ids not in the lookup, and it lets the caller try another
    // mapper.
    return null;
  }

  /**
   * This variant takes the several root views of one layout; only the first view's tag is ever
   * read.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below never goes out of
    // range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag check matches the single-view method, and a known layout with an untagged first
      // view throws here too.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout of the app has a <merge> root, so no binding is built from several root views.
      switch(localizedLayoutId) {
      }
    }
    // Because the switch has no cases, even a known layout with a tagged first view ends here and
    // gets null.
    return null;
  }

  /**
   * This is the reverse of the tag check: for example, "layout/activity_main_0" gives
   * R.layout.activity_main.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same value used elsewhere for an unknown layout, so callers can test
    // a single value.
    if (tag == null) {
      return 0;
    }
    // The map stores boxed Integers, so an absent key gives null, and this is turned into 0 below
    // rather than unboxed.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for an id it lacks, so 31 gives "name", while 48 or a negative id
    // gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The adapters library's mapper; the component libraries bring no layouts of their own to bind.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list is sized for its single entry, and the merged mapper receives this list to consult
    // the library's layouts after this app's own.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * As a nested static class, it is initialised only when convertBrIdToString first touches sKeys,
   * so the name table is built on demand, not when the mapper is created.
   */
  private static class InnerBrLookup {
    /**
     * The keys 0 to 47 mirror BR one for one; an id added to BR without a put here makes
     * convertBrIdToString return null for it.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(48);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "additionalValidation");
      sKeys.put(2, "adminButtonVisible");
      sKeys.put(3, "autoDetectEnable");
      sKeys.put(4, "blackViewVisible");
      sKeys.put(5, "blockCameraTillSync");
      sKeys.put(6, "blockMarks");
      sKeys.put(7, "bluetoothAvailable");
      sKeys.put(8, "bluetoothClient");
      sKeys.put(9, "bluetoothIndicatorVisible");
      sKeys.put(10, "bluetoothState");
      sKeys.put(11, "camera2");
      sKeys.put(12, "clearMarksForDeleted");
      sKeys.put(13, "debugLog");
      sKeys.put(14, "deletedOldMarksAfterUpdate");
      sKeys.put(15, "deviceId");
      sKeys.put(16, "endSessionButtonVisible");
      sKeys.put(17, "extendedProblemLogs");
      sKeys.put(18, "extendedSearchAddress");
      sKeys.put(19, "extendedSearchOrganization");
      sKeys.put(20, "extendedSearchSpeciality");
      sKeys.put(21, "geoNecessary");
      sKeys.put(22, "instructionVisible");
      sKeys.put(23, "lastSyncTime");
      sKeys.put(24, "listPresenter");
      sKeys.put(25, "login");
      sKeys.put(26, "logsButtonVisible");
      sKeys.put(27, "manyChoice");
      sKeys.put(28, "markAnimations");
      sKeys.put(29, "markSounds");
      sKeys.put(30, "model");
      sKeys.put(31, "name");
      sKeys.put(32, "password");
      sKeys.put(33, "presenter");
      sKeys.put(34, "progress");
      sKeys.put(35, "progressVisible");
      sKeys.put(36, "scannerViewVisible");
      sKeys.put(37, "settingsVisible");
      sKeys.put(38, "startSessionButtonVisible");
      sKeys.put(39, "staticProgressVisible");
      sKeys.put(40, "syncInProgress");
      sKeys.put(41, "tabNumber");
      sKeys.put(42, "tabletName");
      sKeys.put(43, "type");
      sKeys.put(44, "unpacked");
      sKeys.put(45, "unpackedDlib");
      sKeys.put(46, "updateButtonFullscreen");
      sKeys.put(47, "updateSessionState");
    }
  }

  /**
   * This holder is initialised on the first getLayoutId call; its keys must be the very strings
   * the switch in getDataBinder compares, or a tag accepted there would map to 0 here.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      // Every tag ends in "_0", the form getDataBinder requires of a root view, and maps to the
      // resource id of its layout.
      sKeys.put("layout/activity_add_new_employee_0", app.calvalix.timebooklogin.R.layout.activity_add_new_employee);
      sKeys.put("layout/activity_calvalix_account_0", app.calvalix.timebooklogin.R.layout.activity_calvalix_account);
      sKeys.put("layout/activity_calvalix_enter_0", app.calvalix.timebooklogin.R.layout.activity_calvalix_enter);
      sKeys.put("layout/activity_choose_time_0", app.calvalix.timebooklogin.R.layout.activity_choose_time);
      sKeys.put("layout/activity_employees_list_enter_0", app.calvalix.timebooklogin.R.layout.activity_employees_list_enter);
      sKeys.put("layout/activity_main_0", app.calvalix.timebooklogin.R.layout.activity_main);
      sKeys.put("layout/activity_search_people_0", app.calvalix.timebooklogin.R.layout.activity_search_people);
      sKeys.put("layout/fragment_user_management_0", app.calvalix.timebooklogin.R.layout.fragment_user_management);
      sKeys.put("layout/item_user_0", app.calvalix.timebooklogin.R.layout.item_user);
    }
  }
}
