/*
 * Unit tests for how Pokemon turns pokemonId into name, types and rarity, run without an Android
 * runner. They pin ids inside the table, an id past it (152), and that the details stay fixed once
 * a getter has been called.
 */
package com.dralero.mocklocations.autowalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PokemonTest {
    /**
     * Only pokemonId is set, as a downloaded spawn would have it; everything else comes from the
     * getters.
     */
    private static Pokemon pokemon(int intId) {
        Pokemon objPokemon = new Pokemon();
        objPokemon.pokemonId = intId;
        return objPokemon;
    }

    @Test
    public void detailsFollowTheId() {
        Pokemon objBulbasaur = pokemon(1);
        assertEquals("Bulbasaur", objBulbasaur.getName());
        assertEquals("grass", objBulbasaur.getType1());
        assertEquals("poison", objBulbasaur.getType2());
        assertFalse(objBulbasaur.getIsVeryRare());

        Pokemon objCharmander = pokemon(4);
        assertEquals("fire", objCharmander.getType1());
        assertNull(objCharmander.getType2());

        Pokemon objMewtwo = pokemon(150);
        assertEquals("Mewtwo", objMewtwo.getName());
        assertTrue(objMewtwo.getIsVeryRare());
    }

    @Test
    public void idOutsideTheTableHasNoDetailsAndIsNotRare() {
        Pokemon objUnknown = pokemon(152);
        assertNull(objUnknown.getName());
        assertNull(objUnknown.getType1());
        assertNull(objUnknown.getType2());
        assertFalse(objUnknown.getIsVeryRare());
    }

    @Test
    public void detailsAreFixedAtTheFirstGetterCall() {
        Pokemon objPokemon = pokemon(150);
        assertTrue(objPokemon.getIsVeryRare());
        // Mewtwo's details were read once above, so changing the id to 1 afterwards must not turn
        // them into Bulbasaur's.
        objPokemon.pokemonId = 1;
        assertEquals("Mewtwo", objPokemon.getName());
        assertTrue(objPokemon.getIsVeryRare());
    }
}
