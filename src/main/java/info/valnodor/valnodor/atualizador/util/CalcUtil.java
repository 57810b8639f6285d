package info.valnodor.valnodor.atualizador.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class CalcUtil {
    private final static BigDecimal CEM = new BigDecimal("100.00");

    /**
     * Calcula o valor de um determinado percentual de um valor conhecido
     *
     * @param percentual BigDecimal contendo o percentual a ser aplicado (Ex.: 35.00)
     * @param valor      BigDecimal contendo o valor total (Ex.: 100.00)
     */
    public static BigDecimal getValor(final BigDecimal percentual, final BigDecimal valor) {
        // A negative percentage or value gives zero instead of a negative result.
        if (percentual.compareTo(BigDecimal.ZERO) == -1 || valor.compareTo(BigDecimal.ZERO) == -1) {
            return BigDecimal.ZERO;
        }
        // DECIMAL32 keeps 7 significant digits. For example, 35.00 / 100.00 = 0.35, and 0.35 * 200
        // = 70.00.
        BigDecimal result = percentual.divide(CEM, MathContext.DECIMAL32).multiply(valor);
        return result;
    }

    /**
     * Calcula o percentual de um determinado valor conhecido. Ambos os parâmetros (valor e valor2) devem
     * ser do mesmo tipo (ambos monetários ou ambos percentuais)
     *
     * @param valor  primeiro valor
     * @param valor2 segundo valor
     */
    public static BigDecimal getPercentual(final BigDecimal valor, final BigDecimal valor2) {
        // A zero valor2 throws ArithmeticException.
        return valor.divide(valor2, MathContext.DECIMAL32).multiply(CEM);
    }


    public static BigDecimal getMargemLucro(final BigDecimal venda, final BigDecimal custo) {
        if (venda.compareTo(BigDecimal.ZERO) > 0 && custo.compareTo(BigDecimal.ZERO) > 0) {
            // This is markup over cost: venda 150 and custo 100 give 15000 / 100 - 100 = 50. It
            // returns zero unless both inputs are positive.
            return venda.multiply(CEM).divide(custo, MathContext.DECIMAL32).subtract(CEM);
        } else {
            return BigDecimal.ZERO;
        }
    }


    /**
     * Retorna o valorVenda baseado na formula: 1 - calcula o valor do lucro aplicando a margem
     * de lucro sobre o valor de custo (lucroAproximado = custo * margem / 100)
     * 2 - Retorna a soma do lucro calculado com o valor do custo
     * (valorVenda = custo + lucroAproximado)
     *
     * @return valor de venda do produto
     */
    public static BigDecimal getValorVenda(final BigDecimal custo, final BigDecimal margem) {
        // This is the inverse of getMargemLucro: custo 100 and margem 50 give 100 * 50 / 100 + 100
        // = 150.
        return custo.multiply(margem).divide(CEM, MathContext.DECIMAL32).add(custo);
    }


    public static BigDecimal getPorcentagemBigDecimal(BigDecimal valorAtual, BigDecimal valorTotal) {

        // A zero or negative total would divide by zero or give a meaningless ratio, so it returns
        // 0.
        if (valorTotal.compareTo(BigDecimal.ZERO) <= 0) {
            return BigDecimal.ZERO;
        }
        // The result keeps the dividend's scale. For example, 1024 * 100.00 = 102400.00, and
        // dividing by 4096 gives 25.00.
        return (valorAtual.multiply(CEM)).divide(valorTotal, RoundingMode.HALF_DOWN);

    }

    public static String getPorcentagem(BigDecimal valorAtual, BigDecimal valorTotal) {
        BigDecimal porcentagem = getPorcentagemBigDecimal(valorAtual, valorTotal);
        // The value is rounded to a whole number, and the grouping separator follows the default
        // locale.
        return new DecimalFormat("#,##0").format(porcentagem) + "%";

    }

}
