package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates at class load; it merges the app's mapper and, through
 * its collectDependencies, the mappers of the libraries.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  /**
   * Package-private, so only code in androidx.databinding can create it.
   */
  DataBinderMapperImpl() {
    addMapper(new app.calvalix.timebooklogin.DataBinderMapperImpl());
  }
}
