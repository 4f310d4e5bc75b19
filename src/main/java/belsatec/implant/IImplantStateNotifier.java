package belsatec.implant;

import sellemex.types.CImplant;

/**
 * The interface has to be implemented by the model class.
 */
public interface IImplantStateNotifier
{
  /**
   * Values for getImplantType(); ImplantControl always reports TYPE_IMPLANT.
   */
  public static final int TYPE_IMPLANT     = 1;
  public static final int TYPE_ABUTMENT    = 2;
  public static final int TYPE_CROWN       = 3;
  public static final int TYPE_COMBINATION = 4;

  public CImplant getCurrentImplant();
  public int getImplantType();
}
