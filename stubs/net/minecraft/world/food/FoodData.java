// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.food;

/** Food level, saturation and exhaustion as plain numbers. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public float getSaturationLevel() { return saturationLevel; }
    public void setSaturation(float saturation) { this.saturationLevel = saturation; }
    public float getExhaustionLevel() { return exhaustionLevel; }
    public void setExhaustion(float exhaustion) { this.exhaustionLevel = exhaustion; }
    public void eat(int food, float saturation) {
        foodLevel = Math.min(foodLevel + food, 20);
        saturationLevel = Math.min(saturationLevel + food * saturation * 2.0F, foodLevel);
    }
}
