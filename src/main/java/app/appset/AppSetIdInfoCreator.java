/*
 * Rebuilds a zza from a safe-parcel stream. It validates the object header to learn where the
 * object ends, then reads field headers up to that position, keeping the strings found under field
 * ids 1 and 2 and skipping any other id. It then checks that reading stopped exactly at the end
 * before building the result.
 */
package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.appset.zza;

public final class AppSetIdInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        String first = null;
        String second = null;
        // Fields may arrive in any order or be absent; a field that never appears leaves its value
        // null when it is passed to the constructor.
        while (parcel.dataPosition() < end) {
            int header = safeparcel.SafeParcelReader.readHeader(parcel);
            switch (safeparcel.SafeParcelReader.getFieldId(header)) {
                case 1: {
                    first = safeparcel.SafeParcelReader.createString(parcel, header);
                    break;
                }
                case 2: {
                    second = safeparcel.SafeParcelReader.createString(parcel, header);
                    break;
                }
                default: {
                    safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                }
            }
        }

        safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        return new zza(first, second);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zza[size];
    }
}
