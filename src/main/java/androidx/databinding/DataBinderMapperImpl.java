package androidx.databinding;

/** Normally generated: the root mapper DataBindingUtil instantiates, holding the app's mappers. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.beldevo.tyco.DataBinderMapperImpl());
    }
}
