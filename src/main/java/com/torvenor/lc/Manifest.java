package com.torvenor.lc;

/** APP 권한 및 방식 설정하는 클래스 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.torvenor.lc.permission.C2D_MESSAGE";
    }
}
