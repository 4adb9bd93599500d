package melmetia.bvb.altranslator.InterfaceFol;

/**
 * Single-callback counterpart of MELMETIA_OnMy3CommonItem; the payload arrives as Object and needs
 * casting.
 */
public interface MELMETIA_OnMyCommonItem {

    void OnMyClick1(int position, Object item);

}
