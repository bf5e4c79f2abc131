/*
 * Brand subclass that adds an int drawable resource id for the logo; brandName and brandId are the
 * fields inherited from Brand, and the three-argument constructor sets all three.
 */
package cn.norvovik.pccn.modle;

/**
 * A brand shown with a logo from the drawables (brandLogoId, 0 when none).
 */
public class HotBrand extends Brand {
    public int brandLogoId;

    public HotBrand() {
    }

    public HotBrand(int brandLogoId, String brandName, String brandId) {
        this.brandLogoId = brandLogoId;
        this.brandName = brandName;
        this.brandId = brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setBrandLogoId(int brandLogoId) {
        this.brandLogoId = brandLogoId;
    }
}
