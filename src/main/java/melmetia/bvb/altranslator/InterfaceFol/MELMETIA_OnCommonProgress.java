/*
 * One callback taking a Boolean flag and an untyped Object payload, which implementers cast.
 */
package melmetia.bvb.altranslator.InterfaceFol;

public interface MELMETIA_OnCommonProgress {

    void OnComplete(Boolean tofWhole, Object o);

}
