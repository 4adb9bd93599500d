/*
 * Three callbacks with one shared signature: an int and an Object payload to cast.
 */
package melmetia.bvb.altranslator.InterfaceFol;

public interface MELMETIA_OnMy3CommonItem {


    void OnMyClick1(int tof,Object o);

    void OnMyClick2(int tof,Object o);

    void OnMyClick3(int tof,Object o);
}
