/*
 * The app-level data-binding mapper, the one DataBindingUtil loads: it merges this library's
 * module mapper, com.fenlebex.wpos6.DataBinderMapperImpl, with the mappers that one depends on
 * (the base-adapters and com.fenlebex.commons mappers), each once.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper("com.fenlebex.wpos6.DataBinderMapperImpl");
  }
}
