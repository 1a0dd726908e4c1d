package androidx.databinding;

/**
 * The app's mapper: merges the mapper of the core module's layouts (and its dependencies).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zenrimex.carcamcorder.core.DataBinderMapperImpl());
    }
}
