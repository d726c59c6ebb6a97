// Stand-in for Android-PickerView: com.bigkoo.pickerview.view.TimePickerView (only held as a type by the app)
package com.bigkoo.pickerview.view;

public abstract class TimePickerView {
    public abstract void dismiss();

    public abstract void returnData();
}
