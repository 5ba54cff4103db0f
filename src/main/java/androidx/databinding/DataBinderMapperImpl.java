/*
 * The mapper DataBindingUtil looks up by this fixed name. It merges this app's mapper,
 * com.pelrano.DataBinderMapperImpl, whose dependencies (the base adapters mapper) are added with it.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.pelrano.DataBinderMapperImpl());
    }
}
