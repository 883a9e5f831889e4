package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zhihu.android.sugaradapter.FlowHolder;
import com.zhihu.android.sugaradapter.Layout;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list adapter every screen builds through FlowAdapter.Builder. Each registered holder class
 * is one view type; an item is shown by the holder whose data type (the holder's type argument)
 * is the item's class, unless a HolderResolver registered for that class picks the holder. The
 * item view is inflated from the holder's @Layout, or else from the layout of the view binding
 * that the holder keeps. Extras put on the adapter are read by its
 * holders through getParentAdapter().
 */
public abstract class BaseFlowAdapter extends RecyclerView.Adapter<FlowHolder> {

    /** Receives the holders of type H that this adapter creates, binds and attaches. */
    public abstract static class ItemViewBinderCallback<H extends FlowHolder> {

        final Class<?> holderClass = typeArgument(getClass(), ItemViewBinderCallback.class);

        public void onViewHolderCreated(@NonNull H holder) {
        }

        public void onViewHolderBound(@NonNull H holder) {
        }

        public void onViewAttached(@NonNull H holder) {
        }
    }

    /** Picks the holder class for an item of type T. */
    public abstract static class HolderResolver<T> {

        @NonNull
        public abstract Class<? extends FlowHolder<?>> resolveHolderClass(@NonNull T data);
    }

    private static final String BINDINGS = "com.dorririo.matuan.databinding.";

    private final List<Class<? extends FlowHolder<?>>> holderClasses = new ArrayList<>();
    private final List<Class<?>> dataClasses = new ArrayList<>();
    private final Map<Class<?>, HolderResolver<Object>> resolvers = new HashMap<>();
    private final List<ItemViewBinderCallback<FlowHolder>> callbacks = new ArrayList<>();
    private final Map<String, Object> extras = new HashMap<>();
    private final List<Object> items = new ArrayList<>();

    protected BaseFlowAdapter(List<Class<? extends FlowHolder<?>>> holders) {
        for (Class<? extends FlowHolder<?>> holder : holders) {
            holderClasses.add(holder);
            dataClasses.add(typeArgument(holder, FlowHolder.class));
        }
    }

    // ---- items ----

    /** The adapter's own list; it changes with every list operation. */
    public List<Object> getItems() {
        return items;
    }

    /** Null for a position outside the list (the callers look rows up by id, -1 when absent). */
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void setItems(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void appendItems(List<?> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void insertItem(int position, Object item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void insertItems(int position, List<?> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        items.addAll(position, list);
        notifyItemRangeInserted(position, list.size());
    }

    public void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /** Removes the row at position; a position outside the list (a lookup's -1) removes nothing. */
    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            removeAt(position);
        }
    }

    public void removeItem(Object item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            removeAt(position);
        }
    }

    public void removeItems(List<?> list) {
        for (Object item : list) {
            removeItem(item);
        }
    }

    /** Moves the item at fromPosition to toPosition. */
    public void move(int fromPosition, int toPosition) {
        items.add(toPosition, items.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    /** Replaces the item at position. */
    public void updateItem(int position, Object item) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Refreshes the row of item: a row of this adapter shown in recyclerView is updated in place
     * when its holder's onUpdateData returns true, otherwise the item is rebound.
     */
    @SuppressWarnings("unchecked")
    public void updateItem(RecyclerView recyclerView, Object item) {
        int position = items.indexOf(item);
        if (position < 0) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof FlowHolder && ((FlowHolder) holder).getParentAdapter() == this
                    && holder.getBindingAdapterPosition() == position) {
                FlowHolder flowHolder = (FlowHolder) holder;
                flowHolder.setData(item);
                if (flowHolder.onUpdateData(item)) {
                    return;
                }
            }
        }
        notifyItemChanged(position);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    // ---- extras ----

    public <T> void putExtra(String key, T value) {
        extras.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtra(String key) {
        return (T) extras.get(key);
    }

    public boolean getBooleanExtra(String key, boolean defaultValue) {
        Object value = extras.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getIntExtra(String key, int defaultValue) {
        Object value = extras.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public long getLongExtra(String key, long defaultValue) {
        Object value = extras.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    // ---- holders ----

    @SuppressWarnings("unchecked")
    public void addItemViewBinderCallback(ItemViewBinderCallback<? extends FlowHolder> callback) {
        callbacks.add((ItemViewBinderCallback<FlowHolder>) callback);
    }

    @SuppressWarnings("unchecked")
    public <T> void registerResolver(Class<T> dataClass, HolderResolver<? super T> resolver) {
        resolvers.put(dataClass, (HolderResolver<Object>) resolver);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        HolderResolver<Object> resolver = resolverFor(item.getClass());
        if (resolver != null) {
            int type = holderClasses.indexOf(resolver.resolveHolderClass(item));
            if (type >= 0) {
                return type;
            }
            throw new IllegalStateException(resolver.resolveHolderClass(item) + " is not added to the adapter");
        }
        int type = dataClasses.indexOf(item.getClass());
        if (type >= 0) {
            return type;
        }
        for (int i = 0; i < dataClasses.size(); i++) {
            if (dataClasses.get(i).isInstance(item)) {
                return i;
            }
        }
        throw new IllegalStateException("no holder added for " + item.getClass());
    }

    private HolderResolver<Object> resolverFor(Class<?> itemClass) {
        for (Class<?> c = itemClass; c != null; c = c.getSuperclass()) {
            HolderResolver<Object> resolver = resolvers.get(c);
            if (resolver != null) {
                return resolver;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public FlowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Class<? extends FlowHolder<?>> holderClass = holderClasses.get(viewType);
        View view = inflate(holderClass, parent);
        FlowHolder holder;
        try {
            Constructor<? extends FlowHolder<?>> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            holder = constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + holderClass, e);
        }
        holder.setParentAdapter(this);
        for (ItemViewBinderCallback<FlowHolder> callback : callbacks) {
            if (callback.holderClass.isInstance(holder)) {
                callback.onViewHolderCreated(holder);
            }
        }
        return holder;
    }

    /** The holder's @Layout, or else the layout of the view binding that the holder keeps. */
    private static View inflate(Class<?> holderClass, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Layout layout = holderClass.getAnnotation(Layout.class);
        if (layout != null) {
            return inflater.inflate(layout.value(), parent, false);
        }
        for (Class<?> c = holderClass; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType().getName().startsWith(BINDINGS)) {
                    try {
                        Object binding = field.getType().getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                                .invoke(null, inflater, parent, false);
                        return (View) binding.getClass().getMethod("getRoot").invoke(binding);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot inflate " + field.getType(), e);
                    }
                }
            }
        }
        throw new IllegalStateException(holderClass + " has no @Layout");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull FlowHolder holder, int position) {
        Object item = items.get(position);
        holder.setData(item);
        holder.onBindData(item);
        for (ItemViewBinderCallback<FlowHolder> callback : callbacks) {
            if (callback.holderClass.isInstance(holder)) {
                callback.onViewHolderBound(holder);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull FlowHolder holder) {
        holder.onViewAttachedToWindow();
        for (ItemViewBinderCallback<FlowHolder> callback : callbacks) {
            if (callback.holderClass.isInstance(holder)) {
                callback.onViewAttached(holder);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull FlowHolder holder) {
        holder.onViewDetachedFromWindow();
    }

    @Override
    public void onViewRecycled(@NonNull FlowHolder holder) {
        holder.onRecycle();
    }

    /**
     * The class given for the type parameter of generic base `owner` by `type`'s superclass chain:
     * the item class of a holder, or the holder class of a callback. Object when not given.
     */
    static Class<?> typeArgument(Class<?> type, Class<?> owner) {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        for (Class<?> c = type; c != null && c != owner; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            Map<TypeVariable<?>, Type> next = new HashMap<>();
            if (superType instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superType;
                TypeVariable<?>[] variables = ((Class<?>) parameterized.getRawType()).getTypeParameters();
                Type[] arguments = parameterized.getActualTypeArguments();
                for (int i = 0; i < variables.length; i++) {
                    Type argument = arguments[i];
                    if (argument instanceof TypeVariable && bound.containsKey(argument)) {
                        argument = bound.get(argument);
                    }
                    next.put(variables[i], argument);
                }
            }
            bound = next;
        }
        Type argument = bound.get(owner.getTypeParameters()[0]);
        if (argument instanceof Class) {
            return (Class<?>) argument;
        }
        if (argument instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) argument).getRawType();
        }
        return Object.class;
    }
}
