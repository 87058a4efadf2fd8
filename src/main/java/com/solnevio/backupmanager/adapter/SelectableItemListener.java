package com.solnevio.backupmanager.adapter;

import android.view.View;

import com.solnevio.backupmanager.model.ChoiceItem;

/**
 * Single-selection behaviour: clicking an item flips its selected state and clears all other
 * items, compared by name.
 */
final class SelectableItemListener implements View.OnClickListener {
    final ShareChoiceAdapter adapter;
    final ChoiceItem item;

    SelectableItemListener(ShareChoiceAdapter adapter, ChoiceItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        for (int i = 0; i < this.adapter.items.size(); i++) {
            if (((ChoiceItem) this.adapter.items.get(i)).name.equals(this.item.name)) {
                ((ChoiceItem) this.adapter.items.get(i)).selected = !this.item.selected;
            } else {
                ((ChoiceItem) this.adapter.items.get(i)).selected = false;
            }
            this.adapter.notifyDataSetChanged();
        }
    }
}
