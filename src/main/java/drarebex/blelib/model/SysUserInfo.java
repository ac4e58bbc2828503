/*
 * Carries one scale user's pin and six integer settings across Android process and Intent
 * boundaries as a Parcelable. writeToParcel writes the pin first, then sex, height, age, activity,
 * unit and weight. The Parcel constructor reads them back in that same order into the main
 * constructor, so the two lists must change together or every field after the change shifts.
 */
package drarebex.blelib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user stored on the cloud scale.
 */
public class SysUserInfo implements Parcelable {
    private String pin;
    private int sex;
    private int height;
    private int age;
    private int activity;
    private int unit;
    private int weight;

    public SysUserInfo(String pin, int sex, int height, int age, int activity, int unit, int weight) {
        this.pin = pin;
        this.sex = sex;
        this.height = height;
        this.age = age;
        this.activity = activity;
        this.unit = unit;
        this.weight = weight;
    }

    protected SysUserInfo(Parcel in) {
        // Java evaluates the arguments left to right, so the reads happen in the order
        // writeToParcel wrote them.
        this(in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    /**
     * Parcel and Intent extras, such as getParcelableArrayListExtra, use this to rebuild single
     * instances and arrays.
     */
    public static final Creator<SysUserInfo> CREATOR = new Creator<SysUserInfo>() {
        @Override
        public SysUserInfo createFromParcel(Parcel in) {
            return new SysUserInfo(in);
        }

        @Override
        public SysUserInfo[] newArray(int size) {
            return new SysUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pin);
        dest.writeInt(sex);
        dest.writeInt(height);
        dest.writeInt(age);
        dest.writeInt(activity);
        dest.writeInt(unit);
        dest.writeInt(weight);
    }

    public String getPin() {
        return pin;
    }

    public int getSex() {
        return sex;
    }

    public int getHeight() {
        return height;
    }

    public int getAge() {
        return age;
    }

    public int getActivity() {
        return activity;
    }

    public int getUnit() {
        return unit;
    }

    public int getWeight() {
        return weight;
    }
}
