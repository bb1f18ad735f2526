#include <iostream>
#include <vector>

int main() {
    std::vector<int> a{1, 2, 3}, b{4, 5, 6}, sum(3);
    for (size_t i = 0; i < sum.size(); i++) sum[i] = a[i] + b[i];
    std::cout << sum[0] << " " << sum[1] << " " << sum[2] << std::endl;
    return 0;
}
