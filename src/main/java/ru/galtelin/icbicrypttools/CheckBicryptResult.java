/*
 * Holds one signature check's outcome: the sign number, a pass flag and the signed content, all
 * set in the constructor and only read afterwards.
 */
package ru.galtelin.icbicrypttools;

public class CheckBicryptResult {
  private int                _signNumber;
  private boolean            _result;
  private byte[]             _signedContent;

  @SuppressWarnings("unused")
  private CheckBicryptResult() {
  }

  public CheckBicryptResult(int signNumber, boolean result, byte[] signedContent) {
    _signNumber = signNumber;
    _result = result;
    // Stores the caller's array itself, not a copy.
    _signedContent = signedContent;
  }

  public int getSignNumber() {
    return _signNumber;
  }

  public boolean isOk() {
    return _result;
  }

  public byte[] getSignedContent() {
    return _signedContent;
  }
}
