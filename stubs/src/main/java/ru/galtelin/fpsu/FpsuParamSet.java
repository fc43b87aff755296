package ru.galtelin.fpsu;

/** Stand-in for the FPSU device's key parameter sets. */
public enum FpsuParamSet {
  Test, A, B, C, XchA, XchB, KSB_S_B,
  A_TK26_256, B_TK26_256, C_TK26_256, D_TK26_256, TEST_2012,
  A_2001_TK26_256, B_2001_TK26_256, C_2001_TK26_256, X_2001_TK26_256, Y_2001_TK26_256,
  A_TK26_512, B_TK26_512, C_TK26_512
}
