/*
 * Orders PhoenixFiles by ascending getDate value, so sorting places the earliest date first.
 */
package ir.nortatix.iremote.utility;

import ir.nortatix.iremote.base_object.PhoenixFiles;

import java.util.Comparator;

public class PhoenixComparator implements Comparator<PhoenixFiles> {

    @Override
    public int compare(PhoenixFiles o1, PhoenixFiles o2) {
        return Long.valueOf(o1.getDate()).compareTo(o2.getDate());
    }

}
