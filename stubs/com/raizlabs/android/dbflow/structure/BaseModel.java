/*
 * Stand-in for DBFlow's BaseModel (DBFlow is not served by the registries here): a model that saves,
 * deletes and finds its own row through its table's generated adapter. It holds no fields and has
 * no getters, so JSON mapping and parcelling of the models see only their own fields.
 */
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {

    /** Inserts this model's row, or replaces the row with its primary key. */
    public void save() {
        adapter().save(this);
    }

    public void delete() {
        adapter().delete(this);
    }

    public boolean exists() {
        return adapter().exists(this);
    }

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }
}
