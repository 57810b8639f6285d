/*
 * Checks CalcUtil's percentage, margin and sale-price helpers on fixed values. Most results are
 * compared with compareTo, so a scale difference such as 108.00 against 108 does not fail.
 */
package info.valnodor.valnodor.atualizador.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class CalcUtilTest {

    @Test
    void calculosDePorcentagemMargemEVenda() {
        // A zero base must give "0%" instead of throwing, and 50 of 200 gives "25%".
        assertEquals("0%", CalcUtil.getPorcentagem(new BigDecimal("5"), BigDecimal.ZERO));
        assertEquals("25%", CalcUtil.getPorcentagem(new BigDecimal("50"), new BigDecimal("200")));

        // A cost of 80.00 at a 35 margin must give 108.00 (80 × 1.35). Feeding that sale price
        // back must return the margin 35.00, and a zero cost must give a margin of zero.
        BigDecimal venda = CalcUtil.getValorVenda(new BigDecimal("80.00"), new BigDecimal("35.00"));
        assertEquals(0, venda.compareTo(new BigDecimal("108.00")));
        assertEquals(0, CalcUtil.getMargemLucro(venda, new BigDecimal("80.00")).compareTo(new BigDecimal("35.00")));
        assertEquals(0, CalcUtil.getMargemLucro(venda, BigDecimal.ZERO).compareTo(BigDecimal.ZERO));

        // 35 percent of 200 is 70, and a negative percentage must give zero.
        assertEquals(0, CalcUtil.getValor(new BigDecimal("35.00"), new BigDecimal("200.00")).compareTo(new BigDecimal("70")));
        assertEquals(0, CalcUtil.getValor(new BigDecimal("-1"), new BigDecimal("200.00")).compareTo(BigDecimal.ZERO));
        assertEquals(0, CalcUtil.getPercentual(new BigDecimal("25"), new BigDecimal("200")).compareTo(new BigDecimal("12.5")));
    }
}
