package androidx.loader.a;

import androidx.lifecycle.g;
import androidx.lifecycle.s;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class a_2 {

    public abstract void c();

    @Deprecated
    public abstract void a(String prefix, FileDescriptor fd, PrintWriter writer,
            String[] args);

    /**
     * Returns a new instance bound to the given owner.
     */
    public static <T extends g & s> a_2 b(
            T owner) {
        return new b_2(owner, ((s) owner).c());
    }
}
